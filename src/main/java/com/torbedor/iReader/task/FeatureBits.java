/*
 * Stores a day's reading features as a fixed number of 64-bit words, sized once by the constructor
 * and then written whole or bit by bit. Only the upper bound of an index is checked here; a
 * negative index fails at the array access with ArrayIndexOutOfBoundsException, a subclass of the
 * declared exception.
 */
package com.torbedor.iReader.task;

import java.util.Date;

/**
 * @desc 阅读特征
 */
public class FeatureBits extends FeatureRecord {

    private long[] featureBits;

    /**
     * 创建一个新的特性存储类实例
     *
     * @param day          记录的日期
     * @param featureCount 特性字段大小
     */
    public FeatureBits(Date day, int featureCount) {
        super(day);
        // A featureCount of zero gives an empty array, so every index then throws.
        featureBits = new long[featureCount];
    }

    /**
     * 获取指定数据单元的特性值
     *
     * @param index 数据单元索引
     * @return 特性值
     * @throws IndexOutOfBoundsException 当索引大于特性总长度时会抛出该异常
     */
    public long getFeature(int index) throws IndexOutOfBoundsException {
        if (index >= this.getFeatureCount()) {
            throw new IndexOutOfBoundsException("Feature Index > Max");
        }
        return featureBits[index];
    }

    /**
     * 返回特性值总数
     */
    public int getFeatureCount() {
        return featureBits == null ? 0 : featureBits.length;
    }

    /**
     * 设置指定索引上的值
     */
    public void setFeature(int index, long bits) throws IndexOutOfBoundsException {
        if (index >= this.getFeatureCount()) {
            throw new IndexOutOfBoundsException("Feature Index > Max");
        }
        featureBits[index] = bits;
    }

    /**
     * 设置一个阅读特征,将对应的特征位写为1
     *
     * @param index 特征字段索引
     * @param pos   特征的二进制位
     * @throws IndexOutOfBoundsException index超出范围将抛出该异常
     * @throws IllegalArgumentException  pos超出范围会抛出该异常
     */
    public void setFeatureBit(int index, int pos) throws IndexOutOfBoundsException, IllegalArgumentException {
        if (index >= this.getFeatureCount()) {
            throw new IndexOutOfBoundsException("Feature Index > Max");
        }
        if (pos < 1 || pos > 64) {
            throw new IllegalArgumentException("FeatureBit Error");
        }
        // pos is 1-based: pos 1 sets 0x1, pos 3 sets 0x4 and pos 64 sets the sign bit; the OR
        // keeps any bits already set.
        long v = 0x01L;
        v = v << (pos - 1);
        featureBits[index] |= v;
    }
}
