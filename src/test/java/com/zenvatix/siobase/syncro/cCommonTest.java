package com.zenvatix.siobase.syncro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class cCommonTest {

	private final pPragma pragma = psCommon.currentPragma;

	@After
	public void restore() {
		psCommon.currentPragma = pragma;
		cCommon.setOnMasterResourceCall(null);
	}

	@Test
	public void clearJSONStringDropsQuotesAndBackslashesButKeepsUnicodeEscapes() {
		assertEquals("a/b \\u00e9", cCommon.ClearJSONString("\"a\\/b \\u00e9\"\n"));
		assertEquals("abc", cCommon.ClearJSONString("\"abc\""));
	}

	@Test
	public void clearJSONStringKeepsBackslashesForNeoCliMarket() {
		psCommon.currentPragma = new pPragma();
		psCommon.currentPragma.PRAGMAKIND = pPragma.pragmaKindEnum.neo_cli_market;
		assertEquals("a\\/b", cCommon.ClearJSONString("\"a\\/b\""));
	}

	@Test
	public void clearJSONStringAnswersEmptyForNoValue() {
		assertEquals("", cCommon.ClearJSONString(null));
		assertEquals("", cCommon.ClearJSONString(""));
		assertEquals("", cCommon.ClearJSONString("\u0002\u0003"));
	}

	@Test
	public void clearJSONStringCRLFDropsLineBreaks() {
		assertEquals("ab", cCommon.ClearJSONStringCRLF("a\r\nb\n"));
		assertEquals("", cCommon.ClearJSONStringCRLF(null));
		assertEquals("", cCommon.ClearJSONStringCRLF(""));
	}

	@Test
	public void masterResourcesComeFromTheCallback() {
		assertEquals("ZZZZ", cCommon.getMasterLanguageString("title"));
		assertNull(cCommon.getMasterDrawable("logo"));
		final Drawable logo = new ColorDrawable(0xFF0000FF);
		cCommon.setOnMasterResourceCall(new cCommon.OnMasterResourceCall() {
			public String onGetLanguageString(String key) {
				return "text of " + key;
			}
			public Drawable onGetDrawable(String key) {
				return logo;
			}
		});
		assertEquals("text of title", cCommon.getMasterLanguageString("title"));
		assertSame(logo, cCommon.getMasterDrawable("logo"));
	}

}
