/*
 * Maps an OEMInfo.HHDeviceType to the images, animation resources and texts used while adding a
 * device. The image lookups take the type as an argument. selectDeviceName, showPressAndHoldTips
 * and the showCompleteTips methods instead read the shared static SDT, which starts as Plug, so
 * callers set SDT before asking for these texts. The tip methods fill a "%@" placeholder in a
 * message with the device name or a given text.
 */
package com.pelvelin.smarthome.fragments.adapters;

import android.content.Context;

import com.pelvelin.OEMInfo;
import com.sunvalley.sunhome.R;

public class SelectDeviceType {
	/**
	 * Shared current type read by the text methods. Because it is static, one assignment affects
	 * every later call in the process.
	 */
	public static OEMInfo.HHDeviceType SDT = OEMInfo.HHDeviceType.Plug;
	public final static int showDeviceImage(OEMInfo.HHDeviceType pDeviceType) {
		// The default branch always overwrites this initial value with the plug image, so a type
		// without a case, such as Lamp, gets hh_smart_plug. FloorLamp and FloorLampEU share the
		// floor-lamp image. A null type throws NullPointerException at the switch, as in each
		// lookup here.
		int showDeviceImageType = R.drawable.hh_smart_floorlamp;
		switch (pDeviceType) {
		case Plug2:
			showDeviceImageType = R.drawable.hh_smart_plug2;
			break;
		case PlugMini:
			showDeviceImageType = R.drawable.hh_smart_plugmini;
			break;
		case Socket:
			showDeviceImageType = R.drawable.hh_clever_socket;
			break;
		case Socket2:
			showDeviceImageType = R.drawable.hh_clever_socket2;
			break;
		case IrController:
			showDeviceImageType = R.drawable.hh_ir_controller;
			break;
		case Humidifier:
			showDeviceImageType = R.drawable.hh_humidifier;
			break;
		case Humidifier023:
			showDeviceImageType = R.drawable.hh_humidifier023;
			break;
		case FloorLamp:
		case FloorLampEU:
			showDeviceImageType = R.drawable.hh_smart_floorlamp;
			break;
		case FloorLamp2:
			showDeviceImageType = R.drawable.hh_atmospherelamp;
			break;
		case Plug:
			showDeviceImageType = R.drawable.hh_smart_plug;
			break;

		default:
			showDeviceImageType = R.drawable.hh_smart_plug;
			break;
		}
		return showDeviceImageType;
	}
	
	public final static int showDeviceTipsImage(OEMInfo.HHDeviceType pDeviceType) {
		// The default branch assigns nothing, so every type without a case, including Plug,
		// PlugMini and FloorLamp, keeps this hh_tips_plug image.
		int showDeviceImageType = R.drawable.hh_tips_plug;
		switch (pDeviceType) {
		case Plug2:
			showDeviceImageType = R.drawable.hh_tips_plug2;
			break;
		case Socket:
			showDeviceImageType = R.drawable.hh_tips_socket;
			break;
		case Socket2:
			showDeviceImageType = R.drawable.hh_tips_socket2;
			break;
		case IrController:
			showDeviceImageType = R.drawable.hh_tips_ircontroller;
			break;
		case Humidifier:
			showDeviceImageType = R.drawable.hh_tips_humidifier;
			break;
		case Humidifier023:
			showDeviceImageType = R.drawable.hh_tips_humidifier023;
			break;
		case FloorLamp2:
			showDeviceImageType = R.drawable.hh_tips_floorlamp2;
			break;
		case FloorLampEU:
			showDeviceImageType = R.drawable.hh_tips_floorlamp_eu;
			break;

		default:
			break;
		}
		return showDeviceImageType;
	}
	public final static int showDeviceIcon(OEMInfo.HHDeviceType pDeviceType) {
		// FloorLamp2 and FloorLampEU share the light icon. FloorLamp, Lamp and any other type
		// without a case fall to the default hh_plug icon.
		int showDeviceImageType = R.drawable.hh_customelize_light_023;
		switch (pDeviceType) {
		case Plug2:
			showDeviceImageType = R.drawable.hh_customelize14;
			break;
		case PlugMini:
			showDeviceImageType = R.drawable.hh_customelize16;
			break;
		case Socket:
			showDeviceImageType = R.drawable.hh_customelize18;
			break;
		case Socket2:
			showDeviceImageType = R.drawable.hh_customelize15;
			break;
		case IrController:
			showDeviceImageType = R.drawable.hh_customelize17;
			break;
		case Humidifier:
			showDeviceImageType = R.drawable.hh_customelize_humidifier;
			break;
		case Humidifier023:
			showDeviceImageType = R.drawable.hh_customelize_humidifier023;
			break;
		case FloorLamp2:
		case FloorLampEU:
			showDeviceImageType = R.drawable.hh_customelize_light_023;
			break;
		case Plug:
			showDeviceImageType = R.drawable.hh_plug;
			break;

		default:
			showDeviceImageType = R.drawable.hh_plug;
			break;
		}
		return showDeviceImageType;
	}
	public final static int showDeviceGif(OEMInfo.HHDeviceType pDeviceType) {
		// Socket and Socket2 break without assigning, so both keep this hh_socket animation.
		// PlugMini and FloorLamp reach the default and get hh_plug.
		int showDeviceImageType = R.raw.hh_socket;
		switch (pDeviceType) {
		case Plug2:
			showDeviceImageType = R.raw.hh_plug2;
			break;
		case Socket:
			break;
		case Socket2:
			break;
		case IrController:
			showDeviceImageType = R.raw.hh_ir;
			break;
		case Humidifier:
			showDeviceImageType = R.raw.hh_humi;
			break;
		case Humidifier023:
			showDeviceImageType = R.raw.hh_humi023;
			break;
		case FloorLamp2:
			showDeviceImageType = R.raw.hh_floorlamp2;
			break;
		case FloorLampEU:
			showDeviceImageType = R.raw.hh_floorlamp_eu;
			break;
		case Plug:
			showDeviceImageType = R.raw.hh_plug;
			break;

		default:
			showDeviceImageType = R.raw.hh_plug;
			break;
		}
		return showDeviceImageType;
	}
	
	public final static int showDevicePowerUpIcon(OEMInfo.HHDeviceType pDeviceType) {
		// Plug2 and PlugMini share hh_puplug2, and Socket and Socket2 share hh_pusocket. Any type
		// without a case gets hh_puplug.
		int showDeviceImageType = R.drawable.hh_puplug2;
		switch (pDeviceType) {
		case Plug2:
			showDeviceImageType = R.drawable.hh_puplug2;
			break;
		case PlugMini:
			showDeviceImageType = R.drawable.hh_puplug2;
			break;
		case Socket:
			showDeviceImageType = R.drawable.hh_pusocket;
			break;
		case Socket2:
			showDeviceImageType = R.drawable.hh_pusocket;
			break;
		case IrController:
			showDeviceImageType = R.drawable.hh_puircontroller;
			break;
		case Humidifier:
			showDeviceImageType = R.drawable.hh_puhumidifier;
			break;
		case Humidifier023:
			showDeviceImageType = R.drawable.hh_puhumidifier023;
			break;
		case FloorLamp2:
			showDeviceImageType = R.drawable.hh_pufloorlamp2;
			break;
		case FloorLampEU:
			showDeviceImageType = R.drawable.hh_pufloorlamp_eu;
			break;
		case Plug:
			showDeviceImageType = R.drawable.hh_puplug;
			break;

		default:
			showDeviceImageType = R.drawable.hh_puplug;
			break;
		}
		return showDeviceImageType;
	}

	
	public final static String selectDeviceName(OEMInfo.HHDeviceType pDeviceType,Context context) {
		// The switch reads SDT, not pDeviceType, so the name follows the shared type. FloorLampEU,
		// FloorLamp and Lamp all resolve to CND_text_floorLamp, and a type without a case returns
		// the empty string.
		String showDeviceImageType = "";
		switch (SDT) {
		case Plug2:
			showDeviceImageType = context.getString(R.string.CND_text_smartPlug2);
			break;
		case PlugMini:
			showDeviceImageType = context.getString(R.string.CND_text_smartPlugMini);
			break;
		case Socket:
			showDeviceImageType = context.getString(R.string.CND_text_smartSocket);
			break;
		case Socket2:
			showDeviceImageType = context.getString(R.string.CND_text_smartSocket2);
			break;
		case IrController:
			showDeviceImageType = context.getString(R.string.CND_text_IRController);
			break;
		case Humidifier:
			showDeviceImageType = context.getString(R.string.CND_text_Humidifier);
			break;
		case Humidifier023:
			showDeviceImageType = context.getString(R.string.CND_text_Humidifier023);
			break;
		case FloorLamp2:
			showDeviceImageType = context.getString(R.string.CND_text_floorLamp2);
			break;
		case FloorLampEU:
			showDeviceImageType = context.getString(R.string.CND_text_floorLamp);
			break;
		case Plug:
			showDeviceImageType = context.getString(R.string.CND_text_smartPlug);
			break;
		case FloorLamp:
			showDeviceImageType = context.getString(R.string.CND_text_floorLamp);
			break;
		case Lamp:
			showDeviceImageType = context.getString(R.string.CND_text_floorLamp);
			break;

		default:
			break;
		}
		return showDeviceImageType;
	}
	
	public final static String showPressAndHoldTips(OEMInfo.HHDeviceType pDeviceType,Context context) {
		// Also chosen from SDT. Humidifier and Humidifier023 get their own press-and-hold texts,
		// and every other type, listed or not, gets CND_text_pressAndHold.
		String tips = "";
		switch (SDT) {
		case Plug2:
			tips = context.getString(R.string.CND_text_pressAndHold);
			break;
		case PlugMini:
			tips = context.getString(R.string.CND_text_pressAndHold);
			break;
		case Socket:
			tips = context.getString(R.string.CND_text_pressAndHold);
			break;
		case Socket2:
			tips = context.getString(R.string.CND_text_pressAndHold);
			break;
		case IrController:
			tips = context.getString(R.string.CND_text_pressAndHold);
			break;
		case Humidifier:
			tips = context.getString(R.string.CND_text_pressAndHoldHumidifier);
			break;
		case Humidifier023:
			tips = context.getString(R.string.CND_text_pressAndHoldHumidifier023);
			break;
		case FloorLamp2:
			tips = context.getString(R.string.CND_text_pressAndHold);
			break;
		case FloorLampEU:
			tips = context.getString(R.string.CND_text_pressAndHold);
			break;
		case Plug:
			tips = context.getString(R.string.CND_text_pressAndHold);
			break;
		case FloorLamp:
			tips = context.getString(R.string.CND_text_pressAndHold);
			break;
		case Lamp:
			tips = context.getString(R.string.CND_text_pressAndHold);
			break;

		default:
			tips = context.getString(R.string.CND_text_pressAndHold);
			break;
		}
		return tips;
	}
	
	public final static String showCompleteTips(String currentName,Context context) {
		// String.replace swaps every "%@", not just the first. For a message "Set up your %@" with
		// SDT at Plug, the result ends with the CND_text_smartPlug string. Input without "%@"
		// comes back unchanged.
		currentName = currentName.replace("%@", selectDeviceName(SDT, context));
		return currentName;
	}
	
	public static String replaceValue(String name, String replace){
		// For example, replaceValue("%@ is ready", "Lamp") returns "Lamp is ready".
		name = name.replace("%@", replace);
		return name;
	}
	
	public final static String showCompleteTips(int currentName,Context context) {
		// Resolves the string resource id first, then fills the placeholder the same way as the
		// String overload.
		String name = context.getString(currentName);
		name = name.replace("%@", selectDeviceName(SDT, context));
		return name;
	}

	
	public final static String showCompleteTips(int currentName,Context context,String pToName) {
		String name = context.getString(currentName);
		selectDeviceName(SDT, context);
		// The placeholder gets pToName as given, so the returned text does not depend on SDT.
		name = name.replace("%@", pToName);
		return name;
	}


}
