/*
 * Converts doubles to two-place BigDecimal values, carries BigDecimal through Parcel and Bundle as
 * plain strings (null survives as null), and builds grouped DecimalFormat instances in three
 * precisions that cleaverFormat picks between.
 */
package com.midenex.utils;

import android.os.Bundle;
import android.os.Parcel;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DecimalUtil {

	private static MathContext sMC=new MathContext(12,RoundingMode.HALF_UP);
	
	/**
	 * Rounds twice: first to 12 significant digits HALF_UP to absorb binary error, then to 2
	 * places HALF_UP, so 1.005, stored as 1.00499999999999989…, becomes 1.00500000000 and then
	 * 1.01.
	 */
	public static BigDecimal getDecimal(double origin){
		return new BigDecimal(origin).round(sMC).setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	
	public static void writeToParcel(BigDecimal decimal,Parcel out){
		out.writeString(decimal!=null?decimal.toPlainString():null);
	}
	
	public static BigDecimal readFromParcel(Parcel in){
		String val=in.readString();
		return val!=null?new BigDecimal(val):null;
	}
	
	public static void writeToBundle(BigDecimal decimal,Bundle out,String key){
		out.putString(key,decimal!=null?decimal.toPlainString():null);
	}
	
	public static BigDecimal readFromBundle(Bundle in,String key){
		String val=in.getString(key);
		return val!=null?new BigDecimal(val):null;
	}
	
	public static final String FMT_NO_DOTS="###,##0";
	public static final String FMT_ONE_DOT="###,##0.0";
	public static final String FMT_TWO_DOTS="###,##0.00";

    public static DecimalFormat createNoDecimalFormatter(){
        return createDecimalFormatter(FMT_NO_DOTS);
    }

	public static DecimalFormat createDecimalFormatter(){
		return createDecimalFormatter(FMT_TWO_DOTS);
	}

    public static DecimalFormat createSmallDecimalFormatter(){
        return createDecimalFormatter(FMT_ONE_DOT);
    }
	
	public static DecimalFormat createDecimalFormatter(String format){
		DecimalFormat formatter=new DecimalFormat(format);
		// Makes parse return BigDecimal instead of Long or Double, so parsed amounts stay exact.
		formatter.setParseBigDecimal(true);
		return formatter;	 
	}

    /**
     * Uses one decimal when the value has a positive fractional part and none otherwise, so with
     * comma grouping 12.0 gives "12" and 1234.56 gives "1,234.6".
     */
    public static String cleaverFormat(double value){
        if (hasDecimalPoint(value)){
            return createSmallDecimalFormatter().format(value);
        }
        return createNoDecimalFormatter().format(value);
    }

    public static boolean hasDecimalPoint(double value){
        if ((value%1)>0L)
            return true;
        return false;
    }

}
