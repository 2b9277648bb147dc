package com.pelvelin.smarthome.util;

import java.util.Arrays;

public class ColorUtils {

	/**
	 * rgb值转换成hsb值
	 * @param r
	 * @param g
	 * @param b
	 * @return
	 */
	public static float[] rgb2hsb(int r,int g,int b) {
		float[] result = new float[3];
		
		float h,s,br;
		
		int[] rgb = new int[3];
		rgb[0] = r;
		rgb[1] = g;
		rgb[2] = b;
		
		// Sorting a copy gives min and max while r, g and b keep their order for the hue branches
		// below.
		Arrays.sort(rgb);
		
		
		float max,min;
		
		max = rgb[2];
		min = rgb[0];
		
		// compute the brightness
		br = max / 255;
		
		
		// compute the saturation
		if (max == 0) {
			s = 0;
		} else {
			s = (max - min) / max;
		}
		
		h = 0;
		// compute the hue
		if (max == min) {
			h = 0;
		} else if (max == r && g >= b) {
			// 60 * (g - b) is integer arithmetic before the float division; e.g. (255, 128, 0)
			// gives 60 * 128 / 255, about 30.1.
			h = 0 + 60 * (g - b) / (max - min);
		} else if (max == r && g < b) {
			h = 360 + 60 * (g - b) / (max - min);
		} else if (max == g) {
			h = 120 + 60 * (b - r) / (max - min);
		} else if (max == b) {
			h = 240 + 60 * (r - g) / (max - min);
		}
		
		result[0] = h;
		result[1] = s;
		result[2] = br;
		return result;
	}
	
	
	public static int[] hsb2rgb(float h,float s,float br) {
		int[] result = new int[3];
		
		float f,p,q,t;
		
		
		int i;
		
		
		// Expects h in degrees and s, br in 0..1; e.g. h = 30 gives sextant i = 0 and fraction f =
		// 0.5. A hue of 360 wraps round to 0, red.
		h = h % 360 / 60;
		
		i = (int)(h % 6);
		
		f = h - i;
		
		p = br * (1 - s);
		
		q = br * (1 - (f * s));
		
		t = br * (1 - ((1- f) * s));
		
		// 按色相区间重新排列，结果依次取 br、p、t 为 r、g、b
		 switch (i) {
		    case 0:
		    	float	temp = p;
		    	p = t;
	    		
	    		t = temp;
		

		        break;
		    case 1:
	    		t = p;
	    		p = br;
	    		br = q;
		        break;
		    case 2:
	    		temp = p;
	    		p = br;
	    		br = temp;
		        break;
		    case 3:
	    		t = br;
	    		br = p;
	    		p = q;
		        break;
		    case 4:
		    	temp = br;
		    	br = t;
		    	t = temp;
		    	break;
		    case 5:
		    	t = q;
		        break;
		    // A negative hue yields a negative sextant, lands here and produces black.
		    default:
		    	p = 0;
		    	br = 0;
		    	t = 0;
		        break;
		}

	 
	 // The casts truncate, so 0.999 * 255 becomes 254 rather than 255.
	 result[0] = (int)(br * 255.0);
	 result[1] = (int)(p * 255.0);
	 result[2] = (int)(t * 255.0);
	 
	 
	 return result;
		
	}
	/**
	 * Instance method, unlike the static overload; returns unrounded float channels in 0..255 for
	 * hue in degrees and s, b in 0..1.
	 */
	public float[] hsb2rgb(float[] hsv) {
        float[] rgb = new float[3];
        
        int i;
        int offset = 240;
        
        // 依次计算 r、g、b 分量的纯色值，色相偏移分别为 240、120、0
        for (i = 0; i < rgb.length; i++) {
            // E.g. hue 0: red (offset 240) gives distance 0, so 255; green (offset 120) gives
            // distance 120, so 0.
            float distance = Math.abs((hsv[0] + offset) % 360 - 240);
            if (distance <= 60) {
                rgb[i] = 255;
            } else if (60 < distance && distance < 120) {
                rgb[i] = (1 - (distance - 60) / 60) * 255;
            } else {
                rgb[i] = 0;
            }
            offset -= 120;
        }
        for (i = 0; i < rgb.length; i++) {
            // A lower saturation pulls each channel toward 255 before brightness scales it down.
            rgb[i] = rgb[i] + ((255.0f - rgb[i]) * (1 - hsv[1]));
        }
        for (i = 0; i < rgb.length; i++) {
            rgb[i] = rgb[i] * hsv[2];
        }
        return rgb;
    }

 
	
	/**
	 * hsb 转 颜色 
	 * @param h
	 * @param s
	 * @param br
	 * @return
	 */
	public static String convertHSBToHexValue(int h,int s,int br){
		
		
		// s and br are percentages, scaled to the 0..1 range hsb2rgb expects.
		int[] rgbvalue =hsb2rgb(h, s / 100f, br / 100f);
		int r = rgbvalue[0];
		int g = rgbvalue[1];
		int b = rgbvalue[2];
		String color = "#"+convertRGBToHex(r,g,b);
		return color;
	}
	/**
	 * rgb 转 颜色
	 * @param r
	 * @param g
	 * @param b
	 * @return
	 */
	public static String convertRGBToHexValue(int r,int g,int b){
		return "#"+convertRGBToHex(r,g,b);
	}
	
	/**
	 * hsb 转 10进制
	 * @param h
	 * @param s
	 * @param br
	 * @return
	 */
	public static String convertHSBToDecValue(int h,int s,int br){
		
		int[] rgbvalue =hsb2rgb(h, s / 100f, br / 100f);
		int r = rgbvalue[0];
		int g = rgbvalue[1];
		int b = rgbvalue[2];
		String color = convertRGBToHex(r,g,b);
		// Reading the six hex digits in base 16 gives the packed value, e.g. "FF8000" becomes
		// 16744448.
		String  res = ""+Integer.parseInt(color,16);
		return res;
	}
	/**
	 * rgb 转  10进制
	 * @param r
	 * @param g
	 * @param b
	 * @return
	 */
	public static String convertRGBToDecValue(int r,int g,int b){
		String color = convertRGBToHex(r,g,b);
		String  res = ""+Integer.parseInt(color,16);
		return res;
	}
	
	/**
	 *rgb 转 十六进制 
	 * @param r
	 * @param g
	 * @param b
	 * @return
	 */
	public static String convertRGBToHex(int r,int g,int b){

		String rHex,gHex,bHex,rgbHex;
		
		// Each channel must be 0..255 to give exactly two digits; e.g. 200 gives 12 and 8, so
		// "C8".
		int temp1 = r/16;
		int temp2 = r%16;
		rHex = (temp1==10?"A":(temp1==11)?"B":(temp1==12)?"C":(temp1==13)?"D":(temp1==14)?"E":(temp1==15)?"F":String.valueOf(temp1));
		rHex += (temp2==10?"A":(temp2==11)?"B":(temp2==12)?"C":(temp2==13)?"D":(temp2==14)?"E":(temp2==15)?"F":String.valueOf(temp2));
		
		
		temp1=g/16;
		
		temp2 = g%16;
		gHex = (temp1==10?"A":(temp1==11)?"B":(temp1==12)?"C":(temp1==13)?"D":(temp1==14)?"E":(temp1==15)?"F":String.valueOf(temp1));
		gHex += (temp2==10?"A":(temp2==11)?"B":(temp2==12)?"C":(temp2==13)?"D":(temp2==14)?"E":(temp2==15)?"F":String.valueOf(temp2));

		
		
		temp1=b/16;
		temp2 = b%16;
		bHex = (temp1==10?"A":(temp1==11)?"B":(temp1==12)?"C":(temp1==13)?"D":(temp1==14)?"E":(temp1==15)?"F":String.valueOf(temp1));
		bHex += (temp2==10?"A":(temp2==11)?"B":(temp2==12)?"C":(temp2==13)?"D":(temp2==14)?"E":(temp2==15)?"F":String.valueOf(temp2));

		rgbHex=rHex+gHex+bHex;
		return rgbHex;
	}
	
	
	
}
