// Stand-in for cn.addapp.pickers (wheelpicker, not served by any registry here): a province and its cities.
package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

public class Province {
    public String areaId;
    public String areaName;
    public List<City> cities = new ArrayList<>();
}
