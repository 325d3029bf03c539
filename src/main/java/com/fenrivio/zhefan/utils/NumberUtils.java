package com.fenrivio.zhefan.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * @name NumberUtils
 */
public class NumberUtils {

    /**
     * 小数保留两位小数(抹去)
     *
     * @param num 需要处理的小数
     * @return 处理过后的小数数值字符串
     */
    public static String formatNum(Double num) {
        // BigDecimal.valueOf uses the shortest decimal form of the double, so 0.29 stays 0.29;
        // null num throws NullPointerException.
        return BigDecimal.valueOf(num).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }

    /**
     * 分转元(抹去)
     *
     * @param price 分
     * @return 元
     */
    public static String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        // Truncates toward zero after dividing: 12345 fen gives "123.45", 199.9 gives "1.99";
        // negatives truncate toward zero too.
        return df.format(price / (double) 100);
    }

    public static String formatPrice(long price) {
        return formatPrice((double) price);
    }

    public static String formatPrice(int price) {
        return formatPrice((double) price);
    }

    /**
     * 分转元(保留一位有效数字)(抹去)
     *
     * @param price 分
     * @return 元
     */
    public static String formatPriceOne(double price) {
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.DOWN);
        // One decimal, truncated: 12399 gives "123.9".
        return df.format(price / (double) 100);
    }

    /**
     * 折扣输出(保留一位有效数字)(抹去)
     *
     * @param discount 折扣
     * @return 折扣
     */
    public static String formatDiscount(int discount) {
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.DOWN);
        // Discount is in tenths: 85 gives "8.5".
        return df.format(discount / (double) 10);
    }

    /**
     * 元转分(抹去)(两位小数)
     *
     * @param money 元
     * @return 分
     */
    public static String formatDivide(double money) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        // Multiplication is done in decimal so the product is exact before truncation.
        return df.format(BigDecimal.valueOf(money).multiply(BigDecimal.valueOf(100)));
    }

    /**
     * 元转分(抹去)(一位小数)
     *
     * @param money 元
     * @return 分
     */
    public static String formatDivideOne(double money) {
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(BigDecimal.valueOf(money).multiply(BigDecimal.valueOf(100)));
    }

    /***
     * 转换文件大小
     */
    public static String renderFileSize(Double fileSize) {
        String[] sizeUnits = {"Bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
        int kSupportSize = 1024;  //单位之间的进制
        // Unit index is floor(log1024(size)): 1536 gives index 1 and 1.5KB. Size 0 and sizes below 1
        // are kept at index 0 (Bytes); sizes past the YB range overflow the array.
        int index = Math.max(0, (int) Math.floor(Math.log(fileSize) / Math.log(kSupportSize)));
        double size = fileSize / Math.pow(kSupportSize, index);
        DecimalFormat df = new DecimalFormat("#.00");
        String result = df.format(size);
        // Parsing back through Double drops trailing zeros, so "1.50" prints as 1.5; "#.00" gives
        // ".50" for values under 1, which still parses.
        return Double.parseDouble(result) + sizeUnits[index];
    }
}
