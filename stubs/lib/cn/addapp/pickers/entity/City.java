// Stand-in for cn.addapp.pickers (wheelpicker, not served by any registry here): a city and its counties.
package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

public class City {
    public String areaId;
    public String areaName;
    public List<County> counties = new ArrayList<>();
}
