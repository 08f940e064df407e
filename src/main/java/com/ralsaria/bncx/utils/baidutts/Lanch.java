/*
 * Provides an empty main; running it does nothing.
 */
package com.ralsaria.bncx.utils.baidutts;

public class Lanch
{

    public static void main(String[] args) throws Exception{


    }
}
