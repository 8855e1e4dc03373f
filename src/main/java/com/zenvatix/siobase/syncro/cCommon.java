package com.zenvatix.siobase.syncro;

import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;

public class cCommon {

	public static enum SyncKindEnum {
		SIOGES,
		SIODROID
	}

    public static SyncKindEnum SyncKind = SyncKindEnum.SIOGES;

	public static String URL="http://services.sync.example/JSON_WEBSERVER/Json.svc/";

	public static String ClearJSONString(String Original) {
		String tmpres=Original;
		
			if (!pBasics.isNotNullAndEmpty(tmpres)) return "";
			
			if (tmpres.startsWith("\"")) tmpres=tmpres.substring(1, tmpres.length()-1);
			if (tmpres.endsWith("\"")) tmpres=tmpres.substring(0, tmpres.length()-1);
			
			// keep unicode escapes while the other backslashes are removed
			tmpres=tmpres.replace("\\u", "**/u**");
			if (psCommon.currentPragma.PRAGMAKIND!=pPragma.pragmaKindEnum.neo_cli_market) {
				tmpres=tmpres.replace("\\", "");
			}
			tmpres=tmpres.replace("**/u**", "\\u");
			
			if (pBasics.isEquals(tmpres,"\u0002\u0003")) return "";
		
		return tmpres;
	}
	
	public static String ClearJSONStringCRLF(String Original) {
		String tmpres=Original;
		
			if (!pBasics.isNotNullAndEmpty(tmpres)) return "";
			
			tmpres=tmpres.replace("\n", "");
			tmpres=tmpres.replace("\r", "");
			
		return tmpres;
	}

	public interface OnMasterResourceCall {
		String onGetLanguageString(String key);
		Drawable onGetDrawable(String key);
	}		
	
	public static OnMasterResourceCall onMasterResourceCall = null;
	
	public static void setOnMasterResourceCall(OnMasterResourceCall onMasterResourceCall) {
		cCommon.onMasterResourceCall = onMasterResourceCall;
	}
	
	public static String getMasterLanguageString(String key) {
		if (cCommon.onMasterResourceCall!=null) {
			return cCommon.onMasterResourceCall.onGetLanguageString(key);
		}
		
		return "ZZZZ";
	}
	public static Drawable getMasterDrawable(String key) {
		if (cCommon.onMasterResourceCall!=null) {
			return cCommon.onMasterResourceCall.onGetDrawable(key);
		}
		return null;
	}

}
