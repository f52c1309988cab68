package com.lorvilix.recharge.Utils;

/**
 * A callback that receives one of four positions, top, bottom, left or right.
 */
public interface DrawableClickListener {

    public  enum DrawablePosition{TOP,BOTTOM,LEFT,RIGHT};
    public void onClick(DrawablePosition target) ;
}
