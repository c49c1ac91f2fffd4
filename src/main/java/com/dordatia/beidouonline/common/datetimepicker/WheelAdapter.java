package com.dordatia.beidouonline.common.datetimepicker;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter 
{

    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item string
     */
    public String getItem(int index);
    
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
     
    /**
     * Tells the maximum number of characters any string from 
     * {@link #getItem(int)} can be.
     * @return the maximum length of returned string
     */
    int getMaximumLength();
}
