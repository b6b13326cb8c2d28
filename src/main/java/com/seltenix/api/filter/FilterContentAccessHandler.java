/*
 * Turns a stream of document-content callbacks into a readable text trace written to the output
 * stream os, which is inherited from ContentAccessHandler. Each overridden handler wraps os in a
 * new PrintStream and prints one or more lines ending in CRLF. Numeric codes become labels through
 * small lookup arrays, switch statements or direct formatting. The handlers share no state besides
 * os, so the trace follows whatever order the caller delivers the callbacks in. Codes a handler
 * does not recognise are wrapped into an array by modulo, printed under a generic label, or left
 * out, depending on the handler.
 */
package com.seltenix.api.filter;

import com.seltenix.api.Charset;
import com.seltenix.api.SummaryInfoType;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

// this is a sample content handler that simply shows you what is in the document
// generally, if you implement a filter, you would take other actions besides just
// reporting what was seen.
public class FilterContentAccessHandler extends ContentAccessHandler {
	/**
	 * Every handler builds a fresh PrintStream over os and never closes it, because closing the
	 * wrapper would also close os and break the output of every later callback; the bytes count is
	 * printed as given.
	 */
	@Override
	public void startOfBlockHandler(int bytes) {
		PrintStream out = new PrintStream(os);
		out.print("START OF BLOCK bytes:"+bytes+"\r\n\r\n");
	}

	@Override
	public void endOfBlockHandler(int bytes) {
		// The bytes argument is ignored here; only the marker and blank lines that frame the block
		// are printed.
		PrintStream out = new PrintStream(os);
		out.print("\r\nEND OF BLOCK\r\n\r\n");
	}

	@Override
	public void textHandler(byte[] value) {
		// The text bytes are copied to the stream raw with no charset conversion, so the trace
		// shows them in whatever encoding the caller supplied.
		PrintStream out = new PrintStream(os);
		out.print("TEXT: \"");
		// The write(byte[]) call may throw IOException, so it is caught; the finally block still
		// prints the closing quote and CRLF, keeping each TEXT entry on its own line even when the
		// write fails.
		try {
			if (value.length>0) {
				out.write(value);
			}
			else {
				// A zero-length token gets a visible placeholder, so empty text can be told apart
				// from a missing callback.
				out.print("EMPTY TEXT TOKEN");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			out.print("\"\r\n");
		}
	}

	@Override
	public void paraInfoHandler(int left, int right, int first, int align) {
		PrintStream out = new PrintStream(os);
		// The index is taken modulo the array length, so values past the table wrap around; for
		// example align 5 gives 5 % 4 = 1, which prints "Right".
		String [] m = {"Left", "Right", "Center", "Justify"};
		out.printf("ParaInfo: left=%d right=%d first=%d align=%s\r\n", left, right, first, m[align%m.length]);
	}

	@Override
	public void setTabsHandler(int count, int[] alignment, int[] position) {
		PrintStream out = new PrintStream(os); 
		String [] m = {"left", "right", "center", "decimal"};
		out.printf("SetTabs[%d] ", count);
		// Only the first count entries of both arrays are read, so count must not exceed either
		// array's length; each alignment code wraps modulo 4 in the same way as in
		// paraInfoHandler.
		for (int i=0; i<count; ++i) {
			out.printf("{%d %s} ", position[i], m[alignment[i]%m.length]);
		}
		out.print("\r\n");
	}

	@Override
	public void tabHandler(int value) {
		PrintStream out = new PrintStream(os); 
		out.print("Tab\r\n");
	}

	@Override
	public void modeHandler(int action) {
		// Unlisted values print nothing.
		PrintStream out = new PrintStream(os); 
		// The cases are the KVT_MODE_* constants inherited from the superclass, each ON/OFF pair
		// printing a matching label.
		switch (action) {
		case KVT_MODE_BOLD_ON: 			out.print("BoldOn\r\n"); break;
		case KVT_MODE_BOLD_OFF: 			out.print("BoldOff\r\n"); break;
		case KVT_MODE_ITALIC_ON: 			out.print("ItalicOn\r\n"); break;
		case KVT_MODE_ITALIC_OFF: 			out.print("ItalicOff\r\n"); break;
		case KVT_MODE_UNDERLINE_ON: 		out.print("UnderlineOn\r\n"); break;
		case KVT_MODE_UNDERLINE_OFF: 		out.print("UnderlineOff\r\n"); break;
		case KVT_MODE_STRIKEOUT_ON: 		out.print("StrikeOutOn\r\n");break;
		case KVT_MODE_STRIKEOUT_OFF:		out.print("StrikeOutOff\r\n");break;
		case KVT_MODE_SUPER_ON: 		out.print("SuperscriptOn\r\n");break;
		case KVT_MODE_SUPER_OFF: 		out.print("SuperscriptOff\r\n");break;
		case KVT_MODE_ALLCAPS_ON: 			out.print("AllCapsOn\r\n");break;
		case KVT_MODE_ALLCAPS_OFF: 		out.print("AllCapsOff\r\n");break;
		case KVT_MODE_SMALLCAPS_ON: 		out.print("SmallCapsOn\r\n");break;
		case KVT_MODE_SMALLCAPS_OFF:		out.print("SmallCapsOff\r\n");break;
		case KVT_MODE_SUB_ON: 		out.print("SubscriptOn\r\n"); break;
		case KVT_MODE_SUB_OFF: 		out.print("SubscriptOff\r\n"); break;
		case KVT_MODE_INVISIBLE_ON: 		out.print("InvisibleOn\r\n"); break;
		case KVT_MODE_INVISIBLE_OFF: 		out.print("InvisibleOff\r\n"); break;
		}
	}

	@Override
	public void paraSpaceHandler(int before, int after) {
		PrintStream out = new PrintStream(os); 
		out.printf("Paragraph spacing before = %d after = %d\r\n", before, after);
	}

	@Override
	public void rowDefnHandler(int cellcount, int[] cellWidth, int cellGapLeft, int cellGapTop, int cellGapRight, int cellGapBottom, int offsetLeft, int showBorder) {
		PrintStream out = new PrintStream(os); 
		// A positive cell count opens a row definition and prints the first cellcount widths in
		// order, followed by the four gaps and the offset; zero or a negative count is reported as
		// the end of the table.
		if (cellcount>0) {
			out.printf("TableStart[%d]", cellcount);
			for (int c=0;c<cellcount;++c) {
				out.printf("%d ", cellWidth[c]);
			}
			out.printf("leftgap=%d",cellGapLeft);
			out.printf(" topgap=%d",cellGapTop);
			out.printf(" rightgap=%d",cellGapRight);
			out.printf(" bottomgap=%d",cellGapBottom);
			out.printf(" leftOffset=%d",offsetLeft);
			// Any non-zero showBorder counts as true.
			out.printf(" showBorder=%s\r\n", showBorder==0?"false":"true");
		}
		else {
			out.print("TableEnd\r\n");
		}
	}

	@Override
	public void columnsHandler(int cellcount, int[] cellWidth, int columnSpacing, int style) {
		PrintStream out = new PrintStream(os); 
		// Counts of -1 and 0 print nothing; for any other count only the low 8 bits of style are
		// shown in hex, so a style of 0x1A3 prints flags=a3.
		if (cellcount != -1 && cellcount != 0) {
			out.printf("StartColumns[%d] flags=%x\r\n", cellcount, style&0xff);
		}		
	}

	@Override
	public void cellStartHandler() {
		PrintStream out = new PrintStream(os); 
		out.print("CellEnd\r\n");
	}

	@Override
	public void bitmapHandler() {
		PrintStream out = new PrintStream(os);
		out.print("Bitmap\r\n");
	}

	@Override
	public void pageObjHandler(int type, int who, int code, int styleNumber, int code2, int modifier) {
		PrintStream out = new PrintStream(os); 
		// who picks the page side modulo 3, so 4 prints RightPage; each type value outside the
		// listed cases prints nothing.
		String[] w = {"LeftPage", "RightPage", "BothPages"};
		switch (type) {
		case 3: 
			out.print("PrintPageNumber\r\n");
			break;
		case 4: 
			out.print("PrintTotalPages\r\n");
			break;
		case 8:
			out.printf("SetPageNumber %d\r\n", styleNumber);
			break;
		case 1:
			out.printf("PutFooter %s %d\r\n",w[who%w.length],code); 
			break;
		case 0:
			out.printf("PutHeader %s %d\r\n",w[who%w.length],code); 
			break;
		case 6:
			out.print("PutFootnoteRef\r\n");
			break;
		case 9: 
			out.print("PutFootnoteDef\r\n");
			break;
		case 7:
			out.print("PutEndnoteRef\r\n");
			break;
		case 10: 
			out.print("PutEndnoteDef\r\n");
			break;
		case 5: 
			out.printf("PrintDate %d\r\n",code2);
			break;
		}
	}

	@Override
	public void noopHandler() {
		PrintStream out = new PrintStream(os); 
		out.print("NOOP\r\n");
	}

	@Override
	public void pageBreakHandler() {
		PrintStream out = new PrintStream(os);
		out.print("PageBreak\r\n");
	}

	@Override
	public void paraBreakHandler() {
		PrintStream out = new PrintStream(os); 
		out.print("Paragraph break\r\n");
	}

	@Override
	public void lineBreakHandler() {
		PrintStream out = new PrintStream(os); 
		out.print("LineBreak\r\n");
	}

	@Override
	public void fontHandler(int fontnumber, int pointsize) {
		PrintStream out = new PrintStream(os); 
		// SETPOINTSIZE - a negative point size is "half points"
		if (pointsize<0) {
			int t = -pointsize;
			if (t%2==0) {
				t = t/2;
				out.printf("Setfont %d size = %d\r\n", fontnumber, t);
			}
			else {
				out.printf("Setfont %d size = %.1f\r\n", fontnumber, (float)t/2.0f);
			}
		}
		else {			
			// Zero or positive sizes are printed unchanged as whole points.
			out.printf("Setfont %d size = %d\r\n", fontnumber,pointsize);
		}
	}

	@Override
	public void pageHandler(int type, int w, int h, int lMargin, int tMargin, int rMargin, int bMargin, int pgheader, int pgfooter) {
		PrintStream out = new PrintStream(os); 
		String[] t = {"LeftPage", "RightPage", "BothPages"};
		
		// type wraps modulo 3 into the page-side labels; all page dimensions and margins are
		// printed without unit conversion.
		out.printf("SetPageInfo[%s] W=%d H=%d L=%d T=%d R=%d B=%d hdr=%d ftr=%d\r\n", t[type%t.length], w, h, lMargin, tMargin, rMargin, bMargin, pgheader, pgfooter);
	}

	@Override
	public void hotspotHandler(int type, int id, long valuePart1, long valuePart2, int link) {
		PrintStream out = new PrintStream(os); 
		// Only types 0, 1 and 2 print anything; for a start, link is reported, and for a bookmark,
		// id; valuePart1 and valuePart2 are never printed.
		switch (type) {
		case 1: 
			out.printf("StartHotSpot(%d)\r\n",link);
			break;
		case 0: 
			out.print("EndHotSpot\r\n");
			break;
		case 2: 
			out.printf("SetBookmark %d\r\n",id); 
			break;
		}		
	}

	@Override
	public void lineSpacingHandler(int value) {
		PrintStream out = new PrintStream(os);
		String[] m = {"Single", "One and a half", "Double"};
		// Spacing codes wrap modulo 3, so 3 prints Single again.
		out.printf("LineSpacing %s\r\n", m[value%m.length]);
	}

	@Override
	public void colorHandler(int type,	long rgbvalue) {
		PrintStream out = new PrintStream(os);
		// The low byte of the value is red, the next byte green and the third blue; for example
		// 0x00FF8040 gives red 40, green 80 and blue ff, and the full value is also printed in
		// hex.
		int red   = (int)(rgbvalue & 0xff);
		int green = (int)((rgbvalue>>8) & 0xff);
		int blue  = (int)((rgbvalue>>16) & 0xff);
		switch (type) {
		case 0:
			out.printf("SetTextColor r=%02x g=%02x b=%02x (%06x)\r\n", red, green, blue, rgbvalue);
			break;
		case 1:
			out.printf("SetBackgroundColor r=%02x g=%02x b=%02x (%06x)\r\n", red, green, blue, rgbvalue);
			break;
		case 2:
			// Turning the colour off ignores rgbvalue; types other than 0, 1 and 2 fall to the
			// default line.
			out.printf("ColorOff\r\n");
			break;
		default:
			out.printf("SHOULD NOT SEE THIS\r\n");
			break;
		}
	}

	@Override
	public void pictureHandler(PictureInfo picInfo) {
		PrintStream out = new PrintStream(os); 
		// Every field of picInfo is printed on one line; flags is printed in hex, the other
		// numbers in decimal.
		out.printf("PutPicture id=%s cx=%d cy=%d flags=%x scaleHeight=%d, scaleWidth=%d, cropFromL=%d, cropFromT=%d, cropFromR=%d, cropFromB=%d, anchorHorizontal=%d, anchorVertical=%d, offsetX=%d, offsetY=%d", 
				new String(picInfo.key), picInfo.cx, picInfo.cy, picInfo.flags, picInfo.scaleHeight, picInfo.scaleWidth, 
				picInfo.cropFromL, picInfo.cropFromT, picInfo.cropFromR, picInfo.cropFromB, picInfo.anchorHorizontal,
				picInfo.anchorVertical, picInfo.offsetX, picInfo.offsetY);
		out.print("\r\n");
	}

	@Override
	public void cellMergeHandler(int num, int mergeType, int hAlign, int vAlign) {
		PrintStream out = new PrintStream(os);
		String [] m = {"Horizontal", "Vertical"};
		String [] hAlignMode = {"Left Justified", "Center Justified", "Right Justified"};
		String [] vAlignMode = {"Top Justified", "Center Justified", "Bottom Justified"};

		out.printf("CellMerge %d cells\r\n", num);
		// Each of the three codes wraps modulo its table's length, so mergeType 2 prints
		// Horizontal and hAlign 3 prints Left Justified.
		out.printf("mergeType %s\r\n", m[mergeType%m.length]);
		out.printf("hAlign %s\r\n", hAlignMode[hAlign%hAlignMode.length]);
		out.printf("vAlign %s\r\n", vAlignMode[vAlign%vAlignMode.length]);
	}

	@Override
	public void horzRuleHandler() {
		PrintStream out = new PrintStream(os);
		out.print("HorizontalRule\r\n");
	}

	@Override
	public void patternHandler(int length, long param) {
		PrintStream out = new PrintStream(os);
		// length is not used; only param is printed.
		out.printf("Pattern %d\r\n",param);
	}

	@Override
	public void borderHandler(int borderType, int position) {
		PrintStream out = new PrintStream(os);
		switch (borderType) {
		case 1:
			// A position of -1 marks the end of a border; any other value starts one and is
			// printed. Border types other than 0 and 1 print nothing.
			if (position==-1)
				out.print("EndCellBorder\r\n");
			else
				out.printf("StartCellBorder %d\r\n", position);
			break;
		case 0:
			if (position==-1)
				out.print("EndParagraphBorder\r\n");
			else
				out.printf("StartParagraphBorder %d\r\n", position);
			break;
		}
	}

	@Override
	public void headingHandler(int styleId) {
		PrintStream out = new PrintStream(os);
		out.printf("Heading %d\r\n", styleId);
	}

	@Override
	public void listingHandler(int type, int listMode, int listModifier, int listNumberValue, int listNumberStyle) {
		PrintStream out = new PrintStream(os);
		String[] m = { "Ordered", "Unordered", "Definition" };
		String[] n = { "Arabic", "Lower Alpha", "Upper Alpha",
						"Lower Roman", "Upper Roman", "Default" };
		String[] o = { "Disc", "Square", "Circle", "DataTerm", "DataDef", "Default" };

		// The lookup array used depends on type: m for list mode, o for item markers, n for number
		// style, each wrapped modulo its own length. Types outside 0 to 3 print nothing.
		switch (type) {
		case 0: 
			out.print("EndList\r\n");
			break;
		case 1: 
			out.printf("StartList %s\r\n",m[listMode%m.length]);
			break;
		case 2:			
			out.printf("StartListItem type=%s\r\n", o[listModifier%o.length]);
			break;
		case 3: 
			out.printf("SetListNumber %d style=%s\r\n", listNumberValue, n[listNumberStyle%n.length]);
			break;
		}
	}

	@Override
	public void charsetHandler(int value) {
		PrintStream out = new PrintStream(os);
		out.printf("CharSet %d\r\n", value);
	}

	@Override
	public void styleHandler(int type, int styleDefinitionNumber) {
		PrintStream out = new PrintStream(os);
		switch (type) {
		case 1:
			// In both style kinds, -1 ends the current style and any other number applies that
			// style definition; types other than 1 and 2 print nothing.
			if (styleDefinitionNumber==-1) {
				out.print("EndCharStyle\r\n");
			}
			else {
				out.printf("PutCharStyle %d\r\n",styleDefinitionNumber);
			}
			break;
		case 2:
			if (styleDefinitionNumber==-1) {
				out.print("EndParaStyle\r\n");
			}
			else {
				out.printf("PutParaStyle %d\r\n",styleDefinitionNumber);
			}
			break;				
		} 
	}

	@Override
	public void bidirectionalTextHandler(int value) {
		PrintStream out = new PrintStream(os);
		// Any value not listed, including 0 and KVT_RTL_DOC_OFF, falls to document LTR.
		switch (value) {
		case KVT_RTL_CHAR_OFF: out.print("SetBiDi Char = LTR\r\n"); break;
		case KVT_RTL_CHAR_ON: out.print("SetBiDi Char = RTL\r\n"); break;
		case KVT_RTL_PARA_OFF: out.print("SetBiDi Para = LTR\r\n"); break;
		case KVT_RTL_PARA_ON: out.print("SetBiDi Para = RTL\r\n"); break;
		case KVT_RTL_ROW_OFF: out.print("SetBiDi Row = LTR\r\n"); break;
		case KVT_RTL_ROW_ON: out.print("SetBiDi Row = RTL\r\n"); break;
		case KVT_RTL_DOC_ON: out.print("SetBiDi Doc = RTL\r\n"); break;
		default: out.print("SetBiDi Doc = LTR\r\n"); break;
		}
	}

	@Override
	public void localeHandler(int locale_id) {
		PrintStream out = new PrintStream(os);
		String language = null;
		// The locale id is first turned into a Charset constant; only four charsets map to a
		// language name, KVCS_UNKNOWN prints Unknown and every other constant prints the undefined
		// message.
		Charset vc = Charset.get(locale_id);
		switch (vc) {
		case KVCS_BIG5:
			language = "Traditional Chinese";
			break;
		case KVCS_GB:
			language = "Simplified Chinese";
			break;
		case KVCS_KSC:
			language = "Korean";
			break;
		case KVCS_SJIS:
			language = "Japanese";
			break;
		case KVCS_UNKNOWN:
			language = "Unknown";
			break;
		default:
			language = "Error - undefined";
			break;
		}
		out.printf("SetLocale = %s\r\n", language);
	}

	@Override
	public void zoneHandler(int type, byte[] zoneListbuf) {
		PrintStream out = new PrintStream(os);
		String s;
		try {
			// The zone list is decoded as UTF-8, falling back to the platform default charset only
			// if UTF-8 cannot be used.
			s = new String(zoneListbuf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			s = new String(zoneListbuf);
		}
		// trim strips leading and trailing characters at or below U+0020, which also removes
		// trailing NUL padding from the buffer.
		s = s.trim();
		switch (type) {
		// Type 1 starts a zone; every other type, including 0 and negative values, is printed as
		// an end.
		case 1:
			out.printf("StartZone \"%s\"\r\n", s);
			break;
		default:
			out.printf("EndZone \"%s\"\r\n", s);
			break;
		}
	}

	@Override
	public void positionHandler(int type, int positionType, int offsetX, int offsetY, int positionOrigin, int positionIndex) {
		PrintStream out = new PrintStream(os);
		String[] m = { "Static", "Relative", "Absolute", "Fixed", "Inherit" };
		String[] n = { "Top Left", "Bottom Left"};

		switch (type) {
		case 0: 
			// Unlike the modulo lookups elsewhere, these indices are range-checked, so an
			// out-of-range positionType is printed as Un-recognized and the offsets are still
			// shown.
			if (positionType>=0 && positionType<m.length) {
				out.printf("SetPosition %s ", m[positionType]);
			}
			else {
				out.print("SetPosition Un-recognized ");			
			}
			out.printf("OffsetX=%d OffsetY=%d\r\n", offsetX, offsetY);
			break;
		case 1:
			if (positionOrigin>=0 && positionOrigin<n.length) {
				out.printf("Position Origin: %s\r\n", n[positionOrigin]);
			}
			else {
				out.print("Position Origin: Un-recognized\r\n");			
			}
			break;
		case 2:
			out.printf("SetPositionZIndex: %d\r\n", positionIndex);
			break;
		default:
			out.print("Un-recognized Macro for Position\r\n");
			break;
		}
	}

	@Override
	public void autoDetectHandler(int dClass, int dDynamicClass, long dVersion, long dAttributes) {
		PrintStream out = new PrintStream(os);
		// The version is printed in decimal and the attributes in hex; both are longs, and %d and
		// %x accept them directly.
		out.printf("AutoDetect Class:%d, Format:%d Version:%d Attribute:%x\r\n",
					dClass, dDynamicClass, dVersion, dAttributes);
		
	}

	@Override
	public void metaDataHandler(int type, byte [] typeName, byte[] value) {
		PrintStream out = new PrintStream(os);
		try {
			out.print("MetaData type: ");
			// The raw type name bytes are written before the value, and the CRLF after the try
			// block ends the line even if a write fails partway.
			out.write(typeName);
			out.print(" data: ");
			SummaryInfoType sv = SummaryInfoType.get(type);
			switch (sv) {
			// String, Unicode, boolean and 4-byte integer values are all written as raw bytes with
			// no decoding, so an integer shows up as its binary bytes.
			case KV_String:
			case KV_Unicode:
			case KV_Bool:
			case KV_Int4:
			{
				out.write(value);
				break;
			}
			case KV_IEEE8:
				// An eight-byte IEEE double is shown only as 16 hex digits in the order the bytes
				// were stored; value must hold at least 8 bytes.
				for (int i=0; i<8; ++i) {
					out.printf("%02x", value[i]&0xff);
				}
				break;
			case KV_DateTime:
			{
				// The datetime format is 8 bytes indicating the count of 100-nanosecond intervals since January 1, 1601 
				ByteBuffer ba = ByteBuffer.wrap(value);
				// Little-endian order means value[0] is the lowest byte of the count, so bytes 01
				// 00 00 00 00 00 00 00 read as 1.
				ba.order(ByteOrder.LITTLE_ENDIAN);
				long daterep = ba.getLong();
				// a zero value carries no date
				if (daterep==0) {
					out.print("(0)");
					break;
				}
				out.print("(");
				// The raw 8 bytes are printed in hex before the decoded form, so the original
				// value can be checked against it.
				for (int i=0; i<8; ++i) {
					out.printf("%02x", value[i]&0xff);
				}
				out.print(")");

				// length of time
				if ((new String(typeName)).equalsIgnoreCase("EditTime")) {
					// For edit time the count is a duration, not a date: one minute is 10,000 ×
					// 1,000 × 60 = 600,000,000 ticks of 100 ns, so 1,200,000,000 prints 2 Minutes.
					out.printf(" %d Minutes",daterep/(10000L*1000L*60L));
					break;
				}

				long jan_1_1601 = 116444736000000000L;
				
				// The constant is subtracted only when the count is at least that large; smaller
				// counts are used unchanged.
				if (daterep >= jan_1_1601) {
					daterep -= jan_1_1601;
				}
				
				// Dividing by 10,000 turns 100-ns ticks into milliseconds, which Date counts from
				// its 1970 epoch; a remainder of 20,000 ticks after the subtraction gives Date(2).
				// The format uses the default time zone and locale.
				Date dt = new Date(daterep/10000L);
				SimpleDateFormat sdf = new SimpleDateFormat ("EEE MMM dd HH:mm:ss yyyy");				
				out.print(" "+sdf.format(dt));
				break;
			}
			// various binary types -- ignore for now
			default:
				out.print("IGNORED");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		out.print("\r\n");
	}

	@Override
	public void byteOrderHandler(int byteOrder) {
		PrintStream out = new PrintStream(os);
		// Only a value of 1 is reported as MSBLSB; every other value, including 0, prints LSBMSB.
		out.printf("Unicode Byte Order %s\r\n", byteOrder==1?"MSBLSB":"LSBMSB");
	}


	@Override
	public void paraSpaceAutoHandler(int before, int after) {
		PrintStream out = new PrintStream(os); 
		// Each flag counts as on only when it equals 1; any other value prints off.
		out.printf("Paragraph auto spacing before = %s after = %s\r\n", before==1?"on":"off", after==1?"on":"off");
	}


	@Override
	public void attachmentHandler(int key) {
		PrintStream out = new PrintStream(os);
		out.printf("PutAttachment %d\r\n", key);
	}


	@Override
	public void tocPrintImageHandler(int type, int tocEntryLevel, int destinationId, byte[] token) {
		PrintStream out = new PrintStream(os);
		switch (type) {
			case 0:
				out.print("EndTOCPrintImage\r\n\r\n");
				break;
			case 1:
				// The start marker is preceded by a blank line and the end marker is followed by
				// one, so each TOC print image stands out in the trace.
				out.print("\r\nStartTOCPrintImage\r\n");
				break;
			case 2:
				out.print("TOCEntryStart\r\n");
				out.printf("Level: %d\r\n", tocEntryLevel);
				out.printf("Destination ID: %d\r\n", destinationId);
				out.print("TextStart\r\n\"");
				try {
					// A null token prints an empty pair of quotes instead of failing, while the
					// level and destination are still shown.
					if (token!=null)
						out.write(token);
				} catch (IOException e) {
					e.printStackTrace();	
				}
				out.print("\"\r\nTextEnd\r\n");
				out.print("TOCEntryEnd\r\n\r\n");
				break;
			case 3:
				out.printf("SetTOCDestination ID: %d\r\n", destinationId);
		}
	}


	@Override
	public void streamHandler(byte [] stream) {
		PrintStream out = new PrintStream(os);
		out.print("PutStream\r\n");
	}


	@Override
	public void revisionMarkHandler(int type, int typeKey, int charsetOrReserved, byte[] token) {
		PrintStream out = new PrintStream(os);
		switch (type) {
			case 0:
				// For type 0, typeKey picks which revision info field token holds; the size
				// printed is the token's byte length.
				switch (typeKey) {
					case 0:
						//Author
						out.printf("RMInfo_Author (Charset: %d, Size: %d): ", charsetOrReserved, token.length);
						if (token.length > 0) {
							for (int i = 0; i < token.length; ++i) {
								// Zero bytes are dropped one by one, so the bytes 41 00 42 00
								// print as the two bytes 41 42; the single-byte write used here
								// does not throw IOException, so it needs no try block.
								if (token[i]!=0)
									out.write(token[i]);
							}
						}
						out.print("\r\n");
						break;
					case 1:
						//DateTime
						out.printf("RMInfo_DateTime (Reserved: %d, Size: %d): ", charsetOrReserved, token.length);
						if (token.length > 0) {
							try {
								// The DateTime token is written raw, zero bytes included; a failed
								// write is ignored, and the CRLF is still printed.
								out.write(token);
							} catch (IOException e) {
							}
						}
						out.print("\r\n");
						break;
					default:
						//Invalid
						out.print("  RMInfo_Invalid\r\n");
					break;
				}
				break;
			case 1:
				// For deletions and insertions, typeKey 0 turns the mark off and any non-zero
				// value turns it on.
				if (typeKey==0)
					out.print("RevisionMark: DeletedOff\r\n");
				else
					out.print("RevisionMark: DeletedOn\r\n");
				break;
			case 2:
				if (typeKey==0)
					out.print("RevisionMark: InsertedOff\r\n");
				else
					out.print("RevisionMark: InsertedOn\r\n");
				break;				
			default:
				// Invalid
				out.print("RevisionMark: Invalid\r\n");
			break;
		}
	}


	@Override
	public void docXtrInfoHandler(int docxtrinfo) {
		PrintStream out = new PrintStream(os);
		// Only KVT_DOC_EMBEDDEDFONT is reported; other values print nothing.
		switch (docxtrinfo) {
			case KVT_DOC_EMBEDDEDFONT:
				out.print("Document: Embedded Font\r\n");
				break;
			default:
				break;
		}
	}

	@Override
	public void percentEmbeddedFontHandler(int value, int probabilityOfMismatch) {
		PrintStream out = new PrintStream(os);
		// Both values are printed as given, followed by a literal percent sign; %% in the format
		// produces that sign.
		out.printf("Percent Embedded Font: %d%%\r\n", value);
		out.printf("Probability of Embedded Font Mismatch : %d%%\r\n", probabilityOfMismatch);
	}

	@Override
	public void unknownTokenHandler(int type, byte[] data) {
		PrintStream out = new PrintStream(os);
		// The token type is printed as at least two hex digits, and the payload is dumped as
		// unbroken hex with each byte masked to 0 to 255 so negative bytes do not print as
		// sign-extended ints.
		out.printf("Unhandled Token Type: %02x Size: %d\r\nData Start\r\n", type, data.length);
		for (int i = 0; i < data.length; ++i) {
			out.printf("%02x", data[i]&0xff);
		}
		out.print("\r\nData End\r\n");
	}
}
