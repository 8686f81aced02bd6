/*
 * Keeps one day's per-minute data both as the hex string it arrived in and as an array of byte
 * values that the constructor decodes from it.
 */
package com.alnevan.aktwear.db.vo;

/**
 * 一天的详细记录
 */
public class DayDetailVo {
    private long date;
    private String minDataHexStr;
    private int[] minData;

    public DayDetailVo(String minDataHexStr) {
        this.minDataHexStr = minDataHexStr;
        minData = parserHex(minDataHexStr);
    }

    /**
     * A null string gives an empty array rather than an exception.
     */
    private int[] parserHex(String minDataHexStr) {
        if(minDataHexStr == null){
            return new int[0];
        }else {
            return hex2Byte(minDataHexStr);
        }
    }

    /**
     * Each pair of hex digits becomes one value from 0 to 255. For example, "1f" is upper-cased to
     * "1F" and gives 1*16+15 = 31. An odd-length string drops its last digit.
     */
    public int[] hex2Byte(String hex){
        String s = hex.toUpperCase();
        String digital = "0123456789ABCDEF";
        char[] hex2char = s.toCharArray();
        int[] bytes = new int[s.length()/2] ;
        int temp;
        for(int i=0;i<bytes.length;i++){
            temp = digital.indexOf(hex2char[i*2])*16;
            bytes[i] = (temp +digital.indexOf(hex2char[i * 2 + 1])) & 0xff;
        }
        return bytes;
    }

    public int[] getMinData() {
        return minData;
    }

    public void setMinData(int[] minData) {
        this.minData = minData;
    }

    public String getMinDataHexStr() {
        return minDataHexStr;
    }

    public void setMinDataHexStr(String minDataHexStr) {
        this.minDataHexStr = minDataHexStr;
    }
}
