/*
 * Decodes a binary token stream produced by a native filter library and turns each token into a
 * call on a ContentAccessHandler. Two entry points share one decoder: the file-mode reader expects
 * blocks, each led by a byte count, and the stream-mode reader takes tokens back to back. Both
 * read a one-byte token type and, for every type except the no-op, a size field, then pass to
 * parseTokenType, which reads that type's fields and calls the matching handler method. Integer
 * widths and byte order follow the native platform and are fixed once when the class loads.
 * Running out of input where a block size or token type is expected ends parsing quietly; any
 * other short read surfaces as UncheckedIOException.
 */
package com.seltenix.api.filter;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ContentAccessParser
{
	/**
	 * Loads the native library before asking it for the C int and long widths. Every numeric read
	 * below depends on these two sizes, so they are set before any parse can run; if the library
	 * cannot be loaded, class initialization fails and the parser cannot be used.
	 */
	static
	{
		System.loadLibrary("KeyViewFilter");
		sizeofCInt = getSizeofCInt();
		sizeofCLong = getSizeofCLong();
	}

	/**
	 * Token type codes as they appear in the first byte of each token; parseTokenType switches on
	 * them, and any code not listed here, such as 42 to 47, falls to the unknown-token path.
	 */
	private final static int
		KVT_TEXT = 0,
		KVT_PARAINFO = 1,
		KVT_SETTABS = 2,
		KVT_TAB = 3,
		KVT_MODE = 4,
		KVT_PARASPACE = 5,
		KVT_ROWDEFN = 6,
		KVT_COLUMNS = 7,
		KVT_CELLSTART = 8,
		KVT_BITMAP = 9,
		KVT_PAGEOBJ = 10,
		KVT_NOOP = 11,
		KVT_PAGE_BREAK = 12,
		KVT_PARA_BREAK = 13,
		KVT_LINE_BREAK = 14,
		KVT_SET_FONT = 15,
		KVT_PAGE = 16,
		KVT_HOTSPOT = 17,
		KVT_LINESPACE = 18,
		KVT_COLOR = 19,
		KVT_PICTURE = 20,
		KVT_CELLMERGE = 21,
		KVT_RULE = 22,
		KVT_PATTERN = 23,
		KVT_BORDER = 24,
		KVT_HEADING = 25,			// heading level
		KVT_LISTING = 26,			// list item
		KVT_CHARSET = 27,
		KVT_STYLE = 28,
		KVT_BIDI = 29,
		KVT_LOCALE = 30,
		KVT_ZONE = 31,
		KVT_POSITION = 32,		//  cell or section location
		KVT_AUTOREC = 33,
		KVT_METADATA = 34,
		KVT_BYTEORDER = 35,
		KVT_PARASPACEAUTO = 36,
		KVT_ATTACH = 37,
		KVT_TOCPRINTIMAGE = 38,
		KVT_STREAM = 39,
		KVT_REVISIONMARK = 40,			// data for revision mark
		KVT_DOCXTRINFO = 41,				// document level extra content
		
		KVT_PCTEMDFT = 48;

    private static native int getSizeofCInt();
    private static native int getSizeofCLong();
    /**
     * Width in bytes of a native C int, read once in the static block; it decides how many bytes
     * each size field and each int field take.
     */
    private static int sizeofCInt;
    /**
     * Width in bytes of a native C long, read once in the static block and used only by
     * KVT_GETLONG.
     */
    private static int sizeofCLong;

/**
 * Returns the byte as 0 to 255; end of input becomes an IOException so callers cannot mistake -1
 * for data.
 */
private int KVT_GETBYTE(InputStream is) throws IOException
{
	int byteRead = is.read();
	if (byteRead == -1)
	{
    	throw new IOException("Failed to read token buffer.");
	}
	return byteRead;
}


/**
 * Reads exactly len bytes, looping because a single read may return fewer than asked. The output
 * starts at no more than 8 KB and grows as data arrives, so a large corrupt length fails at end of
 * input rather than allocating the whole amount first. A length of zero returns an empty array; a
 * negative length throws.
 */
private static byte[] readBytes(InputStream is, int len) throws IOException
{
	if (len < 0) {
		throw new IOException("Failed to read token buffer.");
	}
	ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
	byte[] chunk = new byte[8192];
	int remaining = len;
	while (remaining > 0) {
		int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
		if (n < 0) {
			throw new IOException("Failed to read token buffer.");
		}
		out.write(chunk, 0, n);
		remaining -= n;
	}
	return out.toByteArray();
}

/**
 * Reads one C int of sizeofCInt bytes in native byte order. A 4-byte value is sign-extended, and
 * an 8-byte value is read as a long and cast, keeping only its low 32 bits.
 */
private int KVT_GETINT(InputStream is) throws IOException
{
	byte[] buf = readBytes(is, sizeofCInt);
    long data = 0;
    if (buf.length == sizeofCInt)
    {
        ByteBuffer bytes = ByteBuffer.wrap(buf);
        bytes.order(ByteOrder.nativeOrder());
        
        if (sizeofCInt == 4) {
        	data = (long)bytes.getInt();
        } else if (sizeofCInt == 8) {  // handle 64 bit defs
        	data = bytes.getLong();
        }
    	
        return (int)data;
    }
    throw new IOException("Failed to read token buffer.");
}

/**
 * Reads one C long in native order; with 4-byte longs the value is sign-extended, so the bytes FF
 * FF FF FF give -1, not 4294967295.
 */
private long KVT_GETLONG(InputStream is) throws IOException
{
	byte[] buf = readBytes(is, sizeofCLong);
    long data = 0;
    if (buf.length == sizeofCLong)
    {
        ByteBuffer bytes = ByteBuffer.wrap(buf);
        bytes.order(ByteOrder.nativeOrder());
        
        if (sizeofCLong == 4) {
            data = (long)bytes.getInt();
        } else if (sizeofCLong == 8) {  // handle 64 bit defs
            data = bytes.getLong();
        }
    	return data;
    }
    throw new IOException("Failed to read token buffer.");
}

/**
 * Reads blocks until input ends, each a C int byte count followed by tokens. A null handler
 * returns before anything is read, and a block size of zero or less is skipped without any handler
 * call.
 */
void parseTokenStreamFromFileMode(InputStream aIStream, ContentAccessHandler aHandler)
{
	int tokenType;
	int blockSize;
	int sizesVal = 0;
	
	if (aHandler == null)
		return;
	
	try {
		while (true) {
			try {
				// Failing to read a block size, including a partial one, is taken as the normal
				// end of input.
				blockSize = KVT_GETINT(aIStream);
			} catch (IOException e) {
				break;
			}
			
			if (blockSize > 0) {
				aHandler.startOfBlockHandler(blockSize);
				// The counter advances by each token's declared size, not by the bytes actually
				// consumed; for example, blockSize 20 with tokens sized 1, 13 and 6 runs the loop
				// at count 0, 1 and 14 and stops at 20.
				for (int count = 0; count < blockSize; count+=sizesVal) {
					tokenType = KVT_GETBYTE(aIStream);
					// A no-op token has no size field; its size is 1, the type byte alone.
					if (tokenType == KVT_NOOP) {
						sizesVal = 1;
					} else {
						sizesVal = KVT_GETINT(aIStream);
					}
					parseTokenType(aIStream, tokenType, sizesVal, aHandler);
				}
				aHandler.endOfBlockHandler(blockSize);
			}
		}
	} catch (FileNotFoundException e) {
		throw new UncheckedIOException(e);
	} catch (IOException e) {
		throw new UncheckedIOException(e);
	}
}

/* Parses token buffer while in KVF_MODE_STREAM */
void parseTokenStreamFromStreamMode(InputStream aIStream, ContentAccessHandler aHandler)
{
	// Stream-mode counterpart of the file-mode reader: tokens follow one another with no block
	// framing, and the loop stops only when no token type byte can be read.
	int tokenType;
	int sizesVal = 0;
	
	if (aHandler == null)
		return;
	
	try {
		while (true) {
			try {
				tokenType = KVT_GETBYTE(aIStream);
			} catch (IOException e) {
				break;
			}

			if (tokenType == KVT_NOOP) {
				sizesVal = 1;
			} else {
				sizesVal = KVT_GETINT(aIStream);
			}
			
			parseTokenType(aIStream, tokenType, sizesVal, aHandler);
		}
	} catch (FileNotFoundException e) {
		throw new UncheckedIOException(e);
	} catch (IOException e) {
		throw new UncheckedIOException(e);
	}
}

/**
 * Reads the fields of one token whose type byte and size are already consumed, then calls the
 * handler method for that type. Most cases read fixed fields and ignore sizesVal, which serves
 * only to bound array counts, cap the picture key, choose the KVT_COLUMNS layout and size unknown
 * payloads. Fields that a sub-type does not carry are passed as 0 or an empty array.
 */
private void parseTokenType(InputStream aIStream, int tokenType, int sizesVal, ContentAccessHandler aHandler)
		throws IOException
{
	switch (tokenType) {
		case KVT_TEXT:
		{
			// The text length precedes the bytes; a negative length makes readBytes throw.
			int textLen = KVT_GETINT(aIStream);
			byte[] bytBuffer = readBytes(aIStream, textLen);

			aHandler.textHandler(bytBuffer);

			break;
		}
		case KVT_PAGEOBJ:
		{
			// The sub-type byte decides which extra fields follow; unlisted sub-types read nothing
			// more.
			int pageObjType = KVT_GETBYTE(aIStream);
			int objSide = 0;
			int pageObjOffset = 0;
			int pageObjHeight = 0;
			int pageObjAlignment = 0;
			int pageObjResource = 0;
			
			switch (pageObjType) {
				case 0:
				case 1:
						objSide = KVT_GETBYTE(aIStream);
						pageObjOffset = KVT_GETINT(aIStream);
						break;
				case 3:
				case 4:
				case 5:
						pageObjAlignment = KVT_GETBYTE(aIStream);
						break;
				case 6:
				case 7:
				case 9:
				case 10:
						pageObjResource = KVT_GETINT(aIStream);
						break;
				case 8:
						pageObjHeight = KVT_GETINT(aIStream);
						break;
				default:
						break;
			}

			aHandler.pageObjHandler(pageObjType, objSide, pageObjOffset, pageObjHeight, pageObjAlignment, pageObjResource);
		    break;
		}
		case KVT_NOOP:
		{
		    aHandler.noopHandler();
		    break;
		}
		case KVT_PAGE_BREAK:
		{
		    aHandler.pageBreakHandler();
		    break;
		}
		case KVT_PARA_BREAK:
		{
		    aHandler.paraBreakHandler();
		    break;
		}
		case KVT_LINE_BREAK:
		{
		    aHandler.lineBreakHandler();
		    break;
		}
		case KVT_PARAINFO:
		{
			int metrics = KVT_GETINT(aIStream);
			int indentFirst = KVT_GETINT(aIStream);
			int indentRest = KVT_GETINT(aIStream);
			int borderFlag = KVT_GETBYTE(aIStream);

		    aHandler.paraInfoHandler(metrics, indentFirst, indentRest, borderFlag);
		    break;
		}
		case KVT_SETTABS:
		{
		    int count = KVT_GETINT(aIStream);
		    // Bounding count by the token size before allocating keeps a corrupt count from
		    // creating huge arrays; each tab entry is then a byte type followed by an int
		    // position.
		    if (count < 0 || count > sizesVal) {
		    	throw new IOException("Failed to read token buffer.");
		    }
		    int[] tabTypeBuf = new int[count];
		    int[] tabPosBuf = new int[count];
		    int type;
		    int pos;

		    for (int i = 0; i < count; i++) {
				type = KVT_GETBYTE(aIStream);
				pos = KVT_GETINT(aIStream);
				tabTypeBuf[i] = type;
				tabPosBuf[i] = pos;
		    }

		    aHandler.setTabsHandler(count, tabTypeBuf, tabPosBuf);
		    break;
		}
		case KVT_TAB:
		{
			int tabLeader = KVT_GETBYTE(aIStream);
		    aHandler.tabHandler(tabLeader);
		    break;
		}
		case KVT_SET_FONT:
		{
			int index = KVT_GETINT(aIStream);
			int size = KVT_GETINT(aIStream);
		    aHandler.fontHandler(index, size);
		    break;
		}
		case KVT_MODE:
		{
			int mode = KVT_GETINT(aIStream);
		    aHandler.modeHandler(mode);
		    break;
		}
		case KVT_PARASPACE:
		{
			int vertParaSpacing = KVT_GETINT(aIStream);
			int nInches = KVT_GETINT(aIStream);
		    aHandler.paraSpaceHandler(vertParaSpacing, nInches);
		    break;
		}
		case KVT_PAGE:
		{
			int pageNumFormat = KVT_GETBYTE(aIStream);
			int topMargin = KVT_GETINT(aIStream);
			int bottomMargin = KVT_GETINT(aIStream);
			int leftMargin = KVT_GETINT(aIStream);
			int rightMargin = KVT_GETINT(aIStream);
			int colSpace = KVT_GETINT(aIStream);
			int paperType = KVT_GETINT(aIStream);
			int widthPaper = KVT_GETINT(aIStream);
			int heightPaper = KVT_GETINT(aIStream);

		    aHandler.pageHandler(pageNumFormat, topMargin, bottomMargin, leftMargin, rightMargin, colSpace, paperType, 
		    		widthPaper, heightPaper);
		    break;
		}
		case KVT_HOTSPOT:
		{
			int tagType = KVT_GETBYTE(aIStream);
			int varRef = 0;
			long otPos = 0;
			long partsUniq = 0;
			int type = 0;

			// Only tag types 1 and 2 carry fields; other tag types report zeros.
			if( tagType == 1 )
			{
				varRef = KVT_GETINT(aIStream);
				otPos = KVT_GETLONG(aIStream);
				partsUniq = KVT_GETLONG(aIStream);
				type = KVT_GETINT(aIStream);
			}
			else if( tagType == 2 )
			{
				varRef = KVT_GETINT(aIStream);
			}

		    aHandler.hotspotHandler(tagType, varRef, otPos, partsUniq, type);
		    break;
		}
		case KVT_LINESPACE:
		{
			int lineSpacing = KVT_GETBYTE(aIStream);
		    aHandler.lineSpacingHandler(lineSpacing);
		    break;
		}
		case KVT_COLOR:
		{
			int objType = KVT_GETBYTE(aIStream);
			long rgbColor = 0;
			
			// type 2 carries no color value
			if (objType != 2) {
				// The mask keeps the low 24 bits, so 0xFF123456 is passed on as 0x123456.
				rgbColor = KVT_GETLONG(aIStream) & 0x00FFFFFF;
			}

		    aHandler.colorHandler(objType, rgbColor);
		    break;
		}
		case KVT_PICTURE:
		{
			ByteArrayOutputStream keyBuffer = new ByteArrayOutputStream();
			// PictureInfo is an inner class of the handler, so it is created through the handler
			// instance.
			ContentAccessHandler.PictureInfo pictInfo = aHandler.new PictureInfo();
			
			pictInfo.key = new byte[0];

			// The key is read byte by byte, at most sizesVal bytes, and ends at a zero byte; if no
			// zero arrives within that limit, the bytes read are dropped and the key stays empty.
			for (int cntr = 0; cntr < sizesVal; cntr++) {
				byte keyByte = (byte)KVT_GETBYTE(aIStream);
				if (keyByte == 0) {
					pictInfo.key = keyBuffer.toByteArray();
					break;
				}
				keyBuffer.write(keyByte);
			}

			// A fixed layout follows the key: seventeen ints, then five single bytes.
			pictInfo.cx = KVT_GETINT(aIStream);
			pictInfo.cy = KVT_GETINT(aIStream);
			pictInfo.flags = KVT_GETINT(aIStream);
			pictInfo.dummy = KVT_GETINT(aIStream);
			pictInfo.scaleHeight = KVT_GETINT(aIStream);
			pictInfo.scaleWidth = KVT_GETINT(aIStream);
			pictInfo.cropFromL = KVT_GETINT(aIStream);
			pictInfo.cropFromT = KVT_GETINT(aIStream);
			pictInfo.cropFromR = KVT_GETINT(aIStream);
			pictInfo.cropFromB = KVT_GETINT(aIStream);
			pictInfo.anchorHorizontal = KVT_GETINT(aIStream);
			pictInfo.anchorVertical = KVT_GETINT(aIStream);
			pictInfo.offsetX = KVT_GETINT(aIStream);
			pictInfo.offsetY = KVT_GETINT(aIStream);
			pictInfo.marginL = KVT_GETINT(aIStream);
			pictInfo.marginR = KVT_GETINT(aIStream);
			pictInfo.marginB = KVT_GETINT(aIStream);
			pictInfo.zOrder = KVT_GETBYTE(aIStream);
			pictInfo.wrapStyle = KVT_GETBYTE(aIStream);
			pictInfo.wrapText = KVT_GETBYTE(aIStream);
			pictInfo.hAlign = KVT_GETBYTE(aIStream);
			pictInfo.vAlign = KVT_GETBYTE(aIStream);

			aHandler.pictureHandler(pictInfo);
		    break;
		}
		case KVT_CELLSTART:
		{
		    aHandler.cellStartHandler();
		    break;
		}
		case KVT_CELLMERGE:
		{
			int width = KVT_GETINT(aIStream);
			int vMerge = KVT_GETBYTE(aIStream);
			int hMerge = KVT_GETBYTE(aIStream);
			int span = KVT_GETBYTE(aIStream);
		    aHandler.cellMergeHandler(width, vMerge, hMerge, span);
		    break;
		}
		case KVT_ROWDEFN:
		{
			int cellCount = KVT_GETINT(aIStream);
		    int[] cBuf = new int[0];
		    int gapHalf = 0;
		    int wid = 0;
		    int left = 0;
		    int pad = 0;
		    int attr = 0;
		    int align = 0;

		    // A cell count of zero or less reads nothing further and reports an empty array with
		    // zeroed row fields.
		    if (cellCount > 0) {
				// Same bound as for tab stops: at most sizesVal cells before the array is
				// allocated.
				if (cellCount > sizesVal) {
					throw new IOException("Failed to read token buffer.");
				}
				cBuf = new int[cellCount];

				for (int i = 0; i < cellCount; i++) {
					cBuf[i] = KVT_GETINT(aIStream);
				}

				gapHalf = KVT_GETINT(aIStream);
				wid = KVT_GETINT(aIStream);
				left = KVT_GETINT(aIStream);
				pad = KVT_GETINT(aIStream);
				attr = KVT_GETINT(aIStream);
				align = KVT_GETBYTE(aIStream);
		    }

		    aHandler.rowDefnHandler(cellCount, cBuf, gapHalf, wid, left, pad, attr, align);
		    break;
		}
		case KVT_COLUMNS:
		{
			int count = KVT_GETINT(aIStream);
		    int colFlag = 0;
		    int arraySz = 0;
		    int[] gapL = new int[0];
		
		    // Counts of 0 and -1 mean no column data follows.
		    if ((count != -1) && (count != 0)) {
				colFlag = KVT_GETBYTE(aIStream);
		
				// token without per-column gaps
				if (sizesVal == (1+sizeofCInt+1+sizeofCInt+sizeofCInt)) {
					// With 4-byte ints this size is 14: type byte, size field, count, flag byte
					// and array size, so only the array size remains to be read.
					arraySz = KVT_GETINT(aIStream);
				} 
				else {
					// In the longer form one int gap per column precedes the array size, and count
					// is bounded by the token size before allocating.
					if (count < 0 || count > sizesVal) {
						throw new IOException("Failed to read token buffer.");
					}
					gapL = new int[count];
					for (int i = 0; i < count; i++) {
						gapL[i] = KVT_GETINT(aIStream);
					}
					arraySz = KVT_GETINT(aIStream);
				}
		    }
		    aHandler.columnsHandler(count, gapL, arraySz, colFlag);
		    break;
		}
		case KVT_BITMAP:
		{
		    aHandler.bitmapHandler();
		    break;
		}
		case KVT_RULE:
		{
		    aHandler.horzRuleHandler();
		    break;
		}
		case KVT_PATTERN:
		{
			int style = KVT_GETBYTE(aIStream);
			// The shade value is passed as the full C long, without the 24-bit mask applied in
			// KVT_COLOR.
			long shadecolor = KVT_GETLONG(aIStream);
		    aHandler.patternHandler(style, shadecolor);
		    break;
		}
		case KVT_BORDER:
		{
			int borderType = KVT_GETBYTE(aIStream);
			int width = KVT_GETINT(aIStream);
		    aHandler.borderHandler(borderType, width);
		    break;
		}
		case KVT_HEADING:
		{
			int level = KVT_GETINT(aIStream);
		    aHandler.headingHandler(level);
		    break;
		}
		case KVT_LISTING:
		{
			int listType = KVT_GETBYTE(aIStream);
			int curNum = 0, number = 0, nextNum = 0, symbol = 0;
			
			// The list type picks the extra fields: 1 a number byte, 2 a symbol byte, 3 an int
			// followed by a byte.
			switch (listType) {
			case 1:
				number = KVT_GETBYTE(aIStream);
				break;
			case 2:
				symbol = KVT_GETBYTE(aIStream);
				break;
			case 3:
				nextNum = KVT_GETINT(aIStream);
				curNum = KVT_GETBYTE(aIStream);
				break;
			default:
				break;
			}
			
		    aHandler.listingHandler(listType, number, symbol, nextNum, curNum);
		    break;
		}
		case KVT_CHARSET:
		{
			int charset = KVT_GETINT(aIStream);
		    aHandler.charsetHandler(charset);
		    break;
		}
		case KVT_STYLE:
		{
			int kind = KVT_GETBYTE(aIStream);
			int mode = KVT_GETINT(aIStream);
		    aHandler.styleHandler(kind, mode);
		    break;
		}
		case KVT_BIDI:
		{
		    int mode = KVT_GETINT(aIStream);
		    aHandler.bidirectionalTextHandler(mode);
		    break;
		}
		case KVT_LOCALE:
		{
			int code = KVT_GETINT(aIStream);
		    aHandler.localeHandler(code);
		    break;
		}
		case KVT_ZONE:
		{
			int type = KVT_GETBYTE(aIStream);
			int len = KVT_GETINT(aIStream);
			// A negative zone length makes readBytes throw.
			byte[] zone = readBytes(aIStream, len);
			
			aHandler.zoneHandler(type, zone);
			break;
		}
		case KVT_POSITION:
		{
			int type = KVT_GETBYTE(aIStream);			
			int slide=0;
			int x=0, y=0, z=0, col=0;

			// Sub-type 0 reads a byte and two ints, 1 a byte and 2 an int; any other sub-type
			// reads nothing more.
			switch(type) {
				case 0:
					slide = KVT_GETBYTE(aIStream);
					x  = KVT_GETINT(aIStream);
					y  = KVT_GETINT(aIStream);
					break;
				case 1:
					z = KVT_GETBYTE(aIStream);
					break;
				case 2:
					col = KVT_GETINT(aIStream);
					break;
				default:
					break;
			}
			aHandler.positionHandler(type,slide,x,y,z,col);
			break;
		}
		case KVT_AUTOREC:
		{
			int charsDef = KVT_GETINT(aIStream);
			int charsZero = KVT_GETINT(aIStream);
			long startPos = KVT_GETLONG(aIStream);
			long endPos = KVT_GETLONG(aIStream);
			
		    aHandler.autoDetectHandler(charsDef, charsZero, startPos, endPos);
		    break;
		}
		case KVT_METADATA:
		{
			int type = KVT_GETBYTE(aIStream);
			int len = KVT_GETINT(aIStream);
			byte[] name;

			// Unlike zone and stream payloads, a metadata length of zero or less yields an empty
			// array without reading; name and value each carry their own length.
			if (len > 0) {
				name = readBytes(aIStream, len);
			}
			else {
				name = new byte[0];
			}
			
			len = KVT_GETINT(aIStream);
			byte[] value;
			
			if (len > 0) {
				value = readBytes(aIStream, len);
			}
			else {
				value = new byte[0];
			}

		    aHandler.metaDataHandler(type, name, value);
		    break;
		}
		case KVT_BYTEORDER:
		{
			int byteOrder = KVT_GETBYTE(aIStream);
		    aHandler.byteOrderHandler(byteOrder);
		    break;
		}
		case KVT_PARASPACEAUTO:
		{
		    int vertParaSpacing = KVT_GETBYTE(aIStream);
		    int lineSpacing = KVT_GETBYTE(aIStream);
		    aHandler.paraSpaceAutoHandler(vertParaSpacing, lineSpacing);
		    break;
		}
		case KVT_ATTACH:
		{
			int attachment = KVT_GETINT(aIStream);
		    aHandler.attachmentHandler(attachment);
		    break;
		}
		case KVT_TOCPRINTIMAGE:
		{
			int trait = KVT_GETBYTE(aIStream);
			int pageNumber = 0;
			int titleWidth = 0;
			byte[] data = new byte[0];

			// Only traits 2 and 3 carry fields, and trait 2 also carries a length-prefixed data
			// block.
			switch(trait) {
				case 2:
					pageNumber = KVT_GETINT(aIStream);
					titleWidth = KVT_GETINT(aIStream);
					int dataSize = KVT_GETINT(aIStream);
					data = readBytes(aIStream, dataSize);
					break;
				case 3:
					titleWidth = KVT_GETINT(aIStream);
					break;
				default:
					break;
			}

		    aHandler.tocPrintImageHandler(trait, pageNumber, titleWidth, data);
		    break;
		}
		case KVT_STREAM:
		{
			int len = KVT_GETINT(aIStream);
			byte[] zone = readBytes(aIStream, len);

		    aHandler.streamHandler(zone);
		    break;
		}
		case KVT_REVISIONMARK:
		{
			int start = KVT_GETBYTE(aIStream);
			int delete = KVT_GETBYTE(aIStream);
			int contentIndex = 0;
			byte[] contentUTF8 = new byte[0];
			
			switch(start) {
				case 0:
					contentIndex = KVT_GETINT(aIStream);
					// The length is always read, but the content bytes are consumed only when
					// delete is 0 or 1.
					int len = KVT_GETINT(aIStream);
					if (delete == 0 || delete == 1) {
						contentUTF8 = readBytes(aIStream, len);
					}
					break;
				default:
					break;
			}

		    aHandler.revisionMarkHandler(start, delete, contentIndex, contentUTF8);
		    break;
		}
		case KVT_DOCXTRINFO:
		{
		    int count = KVT_GETINT(aIStream);
		    aHandler.docXtrInfoHandler(count);
		    break;
		}
		case KVT_PCTEMDFT:
		{
			int nSrcComplete = KVT_GETINT(aIStream);
			int nSrcPartial = KVT_GETINT(aIStream);
		    aHandler.percentEmbeddedFontHandler(nSrcComplete, nSrcPartial);
		    break;
		}
		default:
		{
			// Unknown tokens: read past the payload and hand it to the handler
			int bufferLength = sizesVal - 1 - sizeofCInt;
		    // sizesVal counts the whole token, type byte and size field included, so the payload
		    // is what remains; with 4-byte ints a size of 13 leaves 8 bytes. A size below 1 plus
		    // sizeofCInt gives a negative length, which throws.
		    byte[] bytBuffer = readBytes(aIStream, bufferLength);
		    aHandler.unknownTokenHandler(tokenType, bytBuffer);
		    break;
		}
	}
}
}
