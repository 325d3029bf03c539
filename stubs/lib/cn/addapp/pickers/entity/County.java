// Stand-in for cn.addapp.pickers (wheelpicker, not served by any registry here): a county.
package cn.addapp.pickers.entity;

public class County {
    public String areaId;
    public String areaName;
}
