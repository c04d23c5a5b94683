/*
 * Checks how getDataSize formats a byte count: the largest unit in which the value is at least
 * one, two decimals for every unit above bytes, and three trailing spaces. For example, 1536 is
 * 1.5 × 1024, which gives "1.50KB   ".
 */
package com.telriria.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceConfigParamBeanTest {

    private static String size(long bytes) {
        DeviceConfigParamBean bean = new DeviceConfigParamBean();
        bean.setDataUsage(String.valueOf(bytes));
        return bean.getDataSize();
    }

    @Test
    public void dataSizeTakesTheLargestWholeUnit() {
        assertEquals("1023B   ", size(1023));
        assertEquals("1.50KB   ", size(1536));
        // 2359296 is 2.25 × 1024².
        assertEquals("2.25MB   ", size(2359296));
        assertEquals("3.00GB   ", size(3L * 1024 * 1024 * 1024));
    }
}
