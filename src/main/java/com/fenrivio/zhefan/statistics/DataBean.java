/*
 * Six string fields that are filled only through setters. Every value, income and proportion
 * included, is held as text, so any number formatting must happen before it is set.
 */
package com.fenrivio.zhefan.statistics;

/**
 * 任务统计数据表的一行（DataGridView 按字段名读取）
 */
public class DataBean {
    private String nick;
    private String type;
    private String phone;
    private String photo;
    private String income;
    private String proportion;

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }
}
