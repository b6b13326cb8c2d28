/*
 * Converts a document into XML through a native library loaded under the name xmlexport. The input
 * is either a file name or bytes held in inherited fields, and the output goes to a stream, a file
 * or a SAX InputSource. Every conversion first flattens the template, option, TOC, style-mapping
 * and config settings into positional Object arrays through the transform helpers. It then passes
 * those arrays, the export context and one presence flag per callback to one of four native entry
 * points. processIniFile resets those same settings to defaults and refills them from an INI-style
 * file. The detection, summary, session, revision-mark and sub-file methods also pass
 * m_exportContext, which shutdownExport or finalize closes once and sets to zero.
 */
package com.seltenix.api.export;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Vector;

import org.xml.sax.InputSource;

/**
 * The XmlExport class provides Java access to the XML export functionality
 * of the native Verity Export library.
 *
 */
public class XmlExport extends Export 
{
	/**
	 * Runs once when the class is initialised, so the native library is bound before any instance
	 * can reach a native method.
	 */
	static
	{
		// An UnsatisfiedLinkError thrown here is not caught, so class initialisation fails and the
		// class cannot be used at all.
		System.loadLibrary( "xmlexport" );
		try
		{
			// Needs the library from the line above to be loaded; an ExportException it throws is
			// caught and discarded, so class initialisation still completes.
			initIDs();
		}
		catch ( ExportException ee )
		{
		}
	}

	// start all inherited methods
	
	public void convertTo( OutputStream outputstream )
		throws IOException, ExportException
	{
		// Stays 0 when getConfigOption returns null, so the native side is told there are zero
		// entries while colConf itself is passed as null.
		int         nSize    = 0;
		ConfigOption[] colConf  = null;
		byte[]         abyData  = null;
		
		// Get the optional list of config options
		colConf = getConfigOption();
		
		if ( colConf != null ) 
		{
			nSize = colConf.length;
		}
		
		// Input bytes win over an input file: when both m_inputData and m_inputFile are set, only
		// the bytes are converted. startOOPSession checks the two fields in the opposite order.
		if ( null != this.m_inputData )
		{
			// The arguments are positional and must keep this order to match the native signature.
			// Each callback is sent only as a flag saying whether one is registered, and
			// getReserved() fills the loSpecificOptions slot. The transform helpers run again on
			// every call, so settings changed between two conversions are picked up by the second.
			abyData = convertStreamToStream( this.m_inputData, 
											 this.getExportDirectory(),
											 this.getIniFileName(), 
											 this.getExternalStyleFile(), 
											 this.getContinueCallback()!=null,
											 this.getGetAnchorCallback()!=null,
											 this.getGetAuxOutputCallback()!=null,
											 this.getUserCBCallback()!=null,
											 this.m_exportContext, 
											 this.getReserved(), 
											 transformTemplate(), 
											 transformOption(), 
											 transformTOCOption(),
											 transformStyleMapping(), 
											 colConf, 
											 nSize );
		}
		else if ( null != this.m_inputFile )
		{			
			// Same call shape as the byte branch, except that the native side reads the input from
			// the file path itself.
			abyData = convertFileToStream( this.m_inputFile, 
										   this.getExportDirectory(),
									       this.getIniFileName(),
										   this.getExternalStyleFile(), 
										   this.getContinueCallback()!=null,
										   this.getGetAnchorCallback()!=null,
										   this.getGetAuxOutputCallback()!=null,
										   this.getUserCBCallback()!=null,
										   this.m_exportContext, 
									       this.getReserved(), 
									       transformTemplate(), 
									       transformOption(), 
									       transformTOCOption(),
										   transformStyleMapping(), 
										   colConf, 
									       nSize );
		}
		else
		{
			// Reached when neither input field is set, for example on a new object whose options
			// were configured but whose input was never given.
			throw new ExportException( "Export Error: Input source not set. Use setInputSource method first, or use other convert utility methods." );
		}
		
		// A null result from the native layer writes nothing and raises no error. The stream is
		// neither flushed nor closed here, so it stays with the caller.
		if (abyData != null)
		{
			outputstream.write( abyData );
		}
	    
	    return;
	}

	/**
	 * Uses the same input selection as the stream variant, but the native side writes the output
	 * straight to outputfilename and nothing is returned to Java.
	 */
	public void convertTo( String outputfilename )
		throws IOException, ExportException
	{
	    int		    nSize	 = 0;
	    ConfigOption[] colConf	 = null;
	    
	    // Get the optional list of config options
	    colConf = getConfigOption();
	    
	    if ( colConf != null ) 
	    {
	        nSize = colConf.length;
	    }
		
		// Bytes again take priority over a file when both fields are set.
		if ( null != this.m_inputData )
		{
			// outputfilename sits in second position, ahead of the export directory; swapping the
			// two would send the directory as the output path.
			convertStreamToFile( this.m_inputData, 
								 outputfilename,
								 this.getExportDirectory(), 
								 this.getIniFileName(),
								 this.getExternalStyleFile(), 
								 this.getContinueCallback()!=null,
								 this.getGetAnchorCallback()!=null,
								 this.getGetAuxOutputCallback()!=null,
								 this.getUserCBCallback()!=null,
								 this.m_exportContext, 
								 this.getReserved(), 
								 transformTemplate(), 
								 transformOption(), 
								 transformTOCOption(),
								 transformStyleMapping(), 
								 colConf,  
								 nSize );
		}
		else if ( null != this.m_inputFile )
		{
			convertFileToFile( this.m_inputFile, 
							   outputfilename,
							   this.getExportDirectory(), 
							   this.getIniFileName(),
							   this.getExternalStyleFile(), 
				               this.getContinueCallback()!=null,
				               this.getGetAnchorCallback()!=null,
				               this.getGetAuxOutputCallback()!=null,
				               this.getUserCBCallback()!=null,
							   this.m_exportContext, 
							   this.getReserved(), 
							   transformTemplate(), 
							   transformOption(), 
							   transformTOCOption(),
							   transformStyleMapping(), 
							   colConf, 
							   nSize );
		}
		else
		{
			throw new ExportException( "Export Error: Input source not set. Use setInputSource method first, or use other convert utility methods." );
		}

		return;
	}	
	
	/**
	 * The input goes through the object's state rather than as an argument to convertTo, so it
	 * remains the object's input source for later calls.
	 */
	public void convert( String inputfilename, String outputfilename )
		throws IOException, ExportException
	{
		setInputSource(inputfilename);
		convertTo(outputfilename);
		return;
	}	

	/**
	 * Same two-step pattern, except that the result goes to the stream-writing convertTo.
	 */
	public void convert( String inputfilename, OutputStream outputstream )
		throws IOException, ExportException
	{
		setInputSource(inputfilename);
		convertTo(outputstream);
		return;
	}

	/**
	 * Same pattern, with stream input and a file as the output.
	 */
	public void convert( InputStream inputstream, String outputfilename )
		throws IOException, ExportException
	{
		setInputSource(inputstream);
		convertTo(outputfilename);
		return;
	}
	
	/**
	 * Same pattern, with streams on both sides.
	 */
	public void convert( InputStream inputstream, OutputStream outputstream )
		throws IOException, ExportException
	{
		setInputSource(inputstream);
		convertTo(outputstream);
		return;
	}
	
	
	// end all inherited methods
	
    
	public InputSource convert( String s )
		throws IOException, ExportException
	{
	    // Converts the named file and wraps the result as a SAX InputSource over the converted
	    // bytes held in memory. It returns null when the native layer returns null.
	    InputSource	inputsource = null;
	    int		    nSize	    = 0;
	    ConfigOption[] colConf	    = null;

	    // Get the optional list of config options
	    colConf = getConfigOption();
	    
	    if ( colConf != null )
	    {
	        nSize = colConf.length;
		}
		
		// setInputSource records the file on the object, but the native call below takes s
		// directly instead of the stored field.
		setInputSource(s);

	    // The whole output comes back as one byte array, so memory use grows with the size of the
	    // converted document.
	    byte[] abyData = convertFileToStream( s,
											  this.getExportDirectory(), 
											  this.getIniFileName(), 
											  this.getExternalStyleFile(), 
											  this.getContinueCallback()!=null, 
											  this.getGetAnchorCallback()!=null, 
											  this.getGetAuxOutputCallback()!=null,
											  this.getUserCBCallback()!=null,
											  this.m_exportContext,
											  this.getReserved(),
											  transformTemplate(), 
											  transformOption(), 
											  transformTOCOption(),
											  transformStyleMapping(),
											  colConf,
											  nSize );
	    if ( null != abyData )
		{
	    	ByteArrayInputStream bais = new ByteArrayInputStream(abyData);
		    inputsource = new InputSource(bais);
			// Closing a ByteArrayInputStream has no effect, so the returned InputSource can still
			// read every byte after this call.
			bais.close();
	    }
	    
	    return inputsource;
	}


	/**
	 * Relies on setInputSource having placed the stream's bytes in m_inputData, which the native
	 * call then reads. The result is wrapped the same way as in the file overload.
	 */
	public InputSource convert( InputStream inputstream )
		throws IOException, ExportException
	{
		InputSource inputsource	= null;
		int			nSize		= 0;
		ConfigOption[] colConf		= null;
		
		// Get the optional list of config options
		colConf = getConfigOption();
		
		if ( colConf != null )
	    {
	    	nSize = colConf.length;
		}
		
		setInputSource(inputstream);

		byte[] abyData = convertStreamToStream( this.m_inputData,
												this.getExportDirectory(), 
												this.getIniFileName(), 
												this.getExternalStyleFile(), 
												this.getContinueCallback()!=null, 
												this.getGetAnchorCallback()!=null, 
												this.getGetAuxOutputCallback()!=null,
												this.getUserCBCallback()!=null,
												this.m_exportContext,
												this.getReserved(),
												transformTemplate(), 
												transformOption(), 
												transformTOCOption(),
												transformStyleMapping(),
												colConf,
												nSize );

	    if ( null != abyData )
		{
	    	ByteArrayInputStream bais = new ByteArrayInputStream(abyData);
			inputsource = new InputSource(bais);
			bais.close();
		}
	    
	    return inputsource;
	}


	/**
	 * Reads the input reader, converts it and returns the converted output.
	 * 
	 * Before conversion the characters read are cached into an internal buffer.
	 * 
	 * @param r reader to process
	 * @return InputSource over the converted output, or null if there is none
	 * @throws IOException
	 * @throws ExportException
	 */	
	public InputSource convert(Reader r) throws IOException, ExportException
	{
	    InputSource inputsource = null;
	    int nSize = 0;
	    ConfigOption[] colConf = null;
	    
	    // Get the optional list of config options
	    colConf = getConfigOption();
	    
	    if (colConf != null)
	    {
	        nSize = colConf.length;
	    }
	    
		// byte[] obtained from the following steps to obtain byte[] raw data.
		//     create buffer stream to output bytes (to cache them)
		//     read chars into buffer
		//     convert buffer into byte[]
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads one char per call until read returns -1. write(int) keeps only the low eight bits
		// of each value, so each char becomes exactly one byte and no charset encoding takes
		// place. The two chars of "ab" become two bytes in rawData.
		for (int b = r.read(); b != -1; b = r.read())
		{
			baos.write(b);
		}
		byte[] rawData = baos.toByteArray();
		
		// The cached bytes go straight to the native converter. Unlike the other convert
		// overloads, this one never calls setInputSource, so the object's input source is left as
		// it was.
		byte[] abyData = convertStreamToStream( rawData,
		        								this.getExportDirectory(), 
		        								this.getIniFileName(), 
												this.getExternalStyleFile(), 
												this.getContinueCallback()!=null, 
												this.getGetAnchorCallback()!=null, 
												this.getGetAuxOutputCallback()!=null,
												this.getUserCBCallback()!=null,
												this.m_exportContext,
												this.getReserved(),
												transformTemplate(), 
												transformOption(), 
												transformTOCOption(),
												transformStyleMapping(),
												colConf,
												nSize );
	    if (null != abyData)
		{
	    	ByteArrayInputStream bais = new ByteArrayInputStream(abyData);
			inputsource = new InputSource(bais);
			bais.close();
	    }
		// Closing the ByteArrayOutputStream has no effect; the Reader r is not closed and stays
		// with the caller.
		baos.close();
	    
	    return inputsource;
	}
	

	/**
	 * Requires an input source to be set. The native call returns nothing, so this method returns
	 * whatever m_autoDetectInfo holds after that call. Once the field is non-null, later calls
	 * return it without calling into the native layer again.
	 */
	public AutoDetectInfo getAutoDetectInfo()
		throws IOException, ExportException
	{
		if ( this.m_inputData==null && this.m_inputFile==null )
		{
			throw new ExportException( "Export Error: Input source not set.Use setInputSource method first." );
		}
		
		if ( this.m_autoDetectInfo == null )
		{
			// Bytes are preferred over a file when both fields are set, the same choice convertTo
			// makes.
			if ( this.m_inputData != null )
			{
				getStreamAutoDetectInfo( this.m_inputData, 
										 this.getExportDirectory(), 
										 this.m_exportContext, 
										 this.getReserved() );
			}
			else
			{
				getFileAutoDetectInfo( this.m_inputFile, 
									   this.getExportDirectory(), 
									   this.m_exportContext, 
									   this.getReserved() );
			}

			// Returns the field directly, so if the native call did not fill it, the caller gets
			// null.
			return this.m_autoDetectInfo;
		}
		else
		{
			return this.m_autoDetectInfo;
		}
	}    

	/**
	 * Follows the same lazy caching pattern as getAutoDetectInfo, using m_summaryInfo.
	 * getReserved() is passed as the native options argument.
	 */
	public SummaryInfo[] getSummaryInfo()
		throws IOException, ExportException
	{
		if ( this.m_inputData==null && this.m_inputFile==null )
		{
			throw new ExportException( "Export Error: Input source not set.Use setInputSource method first." );
		}
		
		// After the first successful fill, this check skips the native call on every later
		// request.
		if ( this.m_summaryInfo == null )
		{
			if ( this.m_inputData != null )
			{
				getStreamSummaryInfo( this.m_inputData, 
									  this.getExportDirectory(), 
									  this.m_exportContext, 
									  this.getReserved() );
			}
			else
			{
				getFileSummaryInfo( this.m_inputFile, 
									this.getExportDirectory(), 
									this.m_exportContext, 
									this.getReserved() );
			}
		
			return m_summaryInfo;
		}
		else
		{
			return m_summaryInfo;
		}
	}

	/**
	 * Delegates to the native default anchor generator, passing this object's export context with
	 * the location type, node type, start location and ordinal unchanged.
	 */
	public String getAnchor(CallingContext cc, int nLocationType, int nNodeType,
	                        String sStartLocation, int nNodeOrdinal)
	    throws IOException, ExportException
	{	   
	    return getDefaultAnchor( this.m_exportContext, nLocationType, nNodeType,
	                             sStartLocation, nNodeOrdinal );
	}
	
    /**
     * Returns the live settings object, not a copy. Changes made through it reach the next
     * conversion, because transformTemplate reads m_templateInfo on every call.
     */
    public XmlTemplateInfo getTemplateInfo()
    {
        return m_templateInfo;
    }
    /**
     * processIniFile replaces a null value here with a new instance before it parses.
     */
    public void setTemplateInfo(XmlTemplateInfo val)
    {
        m_templateInfo = val;
    }
    /**
     * Live option settings; transformOption reads them on each conversion.
     */
    public XmlOptionInfo getOptionInfo()
    {
        return m_optionInfo;
    }
    public void setOptionInfo(XmlOptionInfo val)
    {
        m_optionInfo = val;
    }
    /**
     * Live TOC settings; transformTOCOption reads them, including the per-heading entries, on each
     * conversion.
     */
    public XmlTOCOptionInfo getTOCOptionInfo()
    {
        return m_tocOptionInfo;
    }
    public void setTOCOptionInfo(XmlTOCOptionInfo val)
    {
        m_tocOptionInfo = val;
    }

	/**
	 * Unlike convertTo, this method gives a set input file priority over input bytes. A session
	 * start sends only the template, option and TOC arrays. The style mappings, config options,
	 * ini and style-file paths, and callback flags are not sent. The method returns whatever long
	 * the native call produces.
	 */
	public long startOOPSession()
		throws IOException, ExportException
	{
		long lSession = 0;
		
		if ( this.m_inputFile != null )
		{
			lSession = native_startFileOOPSession( this.m_inputFile,
												   this.getExportDirectory(),
												   this.m_exportContext,
												   this.getReserved(),
												   transformTemplate(),
												   transformOption(),
												   transformTOCOption() );
		}
		else if ( this.m_inputData != null )
		{
			lSession = native_startStreamOOPSession( this.m_inputData,
													 this.getExportDirectory(),
													 this.m_exportContext,
													 this.getReserved(),
													 transformTemplate(),
													 transformOption(),
													 transformTOCOption() );
		}
		else
		{
			throw new ExportException( "Export Error: Input source not set. Use setInputSource method first." );
		}
		
		return lSession;
	}

	/**
	 * Ends the session using the export context, not the value startOOPSession returned;
	 * delOnClose is forwarded unchanged.
	 */
	public void endOOPSession( boolean delOnClose )
		throws IOException, ExportException
	{
		native_endOOPSession( this.m_exportContext, delOnClose );
	}

	/**
	 * Checks run in order: an unknown order value fails before the export directory is examined. A
	 * false return from native code becomes an exception, so callers see either success or an
	 * ExportException.
	 */
	public void setPDFLogicalOrder( int order )
		throws ExportException
	{
		// Only the four PDF_LOGICAL_ORDER constants pass this test; any other int is rejected
		// before native code runs.
		if ( order != PDF_LOGICAL_ORDER_AUTO && order != PDF_LOGICAL_ORDER_LTR && order != PDF_LOGICAL_ORDER_RAW && order != PDF_LOGICAL_ORDER_RTL )
		{
			throw new ExportException( "Invalid order flag." );
		}
		
		if ( this.getExportDirectory() == null )
		{
			throw new ExportException( "Export directory is not set." );
		}
		
		if ( !native_setPDFLogicalOrder( this.m_exportContext, this.getExportDirectory(), order, this.getReserved() ) )
		{
			throw new ExportException( "Failed to set PDF logical order." );
		}
	}

	/**
	 * Shares native_inclRevisionMark with excludeRevisionMark, where the final true selects
	 * inclusion. The export directory must be set first.
	 */
	public void includeRevisionMark()
		throws ExportException
	{
		if ( this.getExportDirectory() == null )
		{
			throw new ExportException( "Export directory is not set." );
		}
		
		if ( !native_inclRevisionMark( this.m_exportContext, this.getExportDirectory(), this.getReserved(), true ) )
		{
			throw new ExportException( "Failed to include revision mark." );
		}
	}

	/**
	 * Same native call as includeRevisionMark, with false as the final argument.
	 */
	public void excludeRevisionMark()
		throws ExportException
	{
		if ( this.getExportDirectory() == null )
		{
			throw new ExportException( "Export directory is not set." );
		}
		
		if ( !native_inclRevisionMark( this.m_exportContext, this.getExportDirectory(), this.getReserved(), false ) )
		{
			throw new ExportException( "Failed to exclude revision mark." );
		}
	}

	/**
	 * Validates the input before any native work: a null name, a path that is not an existing
	 * regular file, or a missing export directory each throw. The native call gets the path and a
	 * null buffer, while the stream overload sends the reverse. It returns the handle that the
	 * other ext methods take.
	 */
	public long extOpenDocument( String inputfilename, ExtOpenDocConfig config )
		throws IOException, ExportException
	{
		if ( inputfilename == null )
		{
			throw new ExportException( "Input file is null." );
		}
		
		// File.isFile returns false both for missing paths and for directories, so either case
		// ends here.
		if ( !new File( inputfilename ).isFile() )
		{
			throw new ExportException( "Input file - " + inputfilename + " does not exist or is not valid." );
		}
		
		if ( this.getExportDirectory() == null )
		{
			throw new ExportException( "Export directory is not set." );
		}
		
		return native_extOpenDocument( this.m_exportContext, this.getExportDirectory(), config,
									   inputfilename, null, this.getReserved() );
	}

	/**
	 * Same checks as the file overload, except that the input is buffered into memory before the
	 * native call because the native side takes a byte array.
	 */
	public long extOpenDocument( InputStream inputstream, ExtOpenDocConfig config )
		throws IOException, ExportException
	{
		if ( inputstream == null )
		{
			throw new ExportException( "Input stream is null." );
		}
		
		if ( this.getExportDirectory() == null )
		{
			throw new ExportException( "Export directory is not set." );
		}
		
		// cache the whole stream, the native layer needs a byte buffer
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads in blocks of READ_SIZE_BYTES and stops when read returns END_MARKER. Each pass
		// writes only the n bytes actually read, so short reads are kept whole. A 2500-byte stream
		// might arrive as 1000, 1000 and 500 bytes, followed by -1.
		byte[] buffer = new byte[READ_SIZE_BYTES];
		for ( int n = inputstream.read( buffer, 0, READ_SIZE_BYTES ); n != END_MARKER;
			  n = inputstream.read( buffer, 0, READ_SIZE_BYTES ) )
		{
			baos.write( buffer, 0, n );
		}
		byte[] rawData = baos.toByteArray();
		// Only the in-memory buffer is closed; inputstream stays open and belongs to the caller.
		baos.close();
		
		return native_extOpenDocument( this.m_exportContext, this.getExportDirectory(), config,
									   null, rawData, this.getReserved() );
	}

	/**
	 * Passes the handle together with the export context, the same pair every ext call uses.
	 */
	public void extCloseDocument( long handle )
		throws IOException, ExportException
	{
		native_extCloseDocument( this.m_exportContext, handle );
	}

	public ExtMainFileInfo extGetMainFileInfo( long handle )
		throws IOException, ExportException
	{
		return native_extGetMainFileInfo( this.m_exportContext, handle );
	}

	/**
	 * Java takes (handle, index) but the native call takes (context, index, handle); keep this
	 * mapping in step if either signature changes.
	 */
	public ExtSubFileInfo extGetSubFileInfo( long handle, int index )
		throws IOException, ExportException
	{
		return native_extGetSubFileInfo( this.m_exportContext, index, handle );
	}

	/**
	 * After the native extraction, any bytes left in m_extTmpResult are copied to the config's
	 * output stream when it has one. The field is then cleared whether or not a stream was
	 * present. Bytes from one extraction therefore cannot carry into the next, and they are
	 * dropped when no stream is set.
	 */
	public ExtSubFileExtractInfo extExtractSubFile( long handle, int index, ExtSubFileExtractConfig config )
		throws IOException, ExportException
	{
		ExtSubFileExtractInfo info = native_extExtractSubFile( this.m_exportContext, index, config, handle );
		
		if ( m_extTmpResult != null )
		{
			OutputStream outputstream = config.getOutputStream();
			if ( outputstream != null )
			{
				outputstream.write( m_extTmpResult );
			}
			m_extTmpResult = null;
		}
		
		return info;
	}

	/**
	 * A metadata request with no selection: count 0, with both names and ids passed as null.
	 */
	public ExtSubFileMetadata extGetSubFileMetadata( long handle, int index, ExtSubFileMetaConfig config )
		throws IOException, ExportException
	{
		return native_extGetSubFileMetadata( this.m_exportContext, index, 0, null, null, config, handle );
	}

	/**
	 * The count follows ids.length, or is 0 for a null array, and names goes to the native call as
	 * null.
	 */
	public ExtSubFileMetadata extGetSubFileMetadata( long handle, int index, int[] ids, ExtSubFileMetaConfig config )
		throws IOException, ExportException
	{
		int nCount = 0;
		
		if ( ids != null )
		{
			nCount = ids.length;
		}
		
		return native_extGetSubFileMetadata( this.m_exportContext, index, nCount, null, ids, config, handle );
	}

	/**
	 * The count follows names.length, or is 0 for a null array, and ids goes to the native call as
	 * null.
	 */
	public ExtSubFileMetadata extGetSubFileMetadata( long handle, int index, String[] names, ExtSubFileMetaConfig config )
		throws IOException, ExportException
	{
		int nCount = 0;
		
		if ( names != null )
		{
			nCount = names.length;
		}
		
		return native_extGetSubFileMetadata( this.m_exportContext, index, nCount, names, null, config, handle );
	}

	/**
	 * The close happens only while the context is non-zero, and the field is zeroed after it.
	 * Repeated calls and a later finalize therefore do nothing. Any conversion or ext call made
	 * afterwards passes a zero context to native code.
	 */
	public void shutdownExport()
		throws IOException, ExportException
	{
		if ( this.m_exportContext != 0 )
		{
			closeExport( this.m_exportContext );
			this.m_exportContext = 0;
		}
	}

	/**
	 * Performs the same one-time close as shutdownExport when the garbage collector runs this
	 * object's finalizer while the context is still open.
	 */
	protected void finalize()
		throws IOException, ExportException
	{
		if ( this.m_exportContext != 0 )
		{
			closeExport( this.m_exportContext );
			this.m_exportContext = 0;
		}
	}
    
    /**
     * These four values (2, 4, 8 and 0x20, which is 32) are distinct powers of two;
     * validateConfigOpType accepts each of them as a config option type.
     */
    public static final int CFG_SUPPRESSIMAGES         = 2;
    public static final int CFG_ENABLEPOSITIONINFO     = 4;
    public static final int CFG_SUPPRESSTOCPRINTIMAGE  = 8;
    public static final int CFG_DISABLEZONE            = 0x20; 

    /**
     * Name strings for the style sheet, empty-paragraph and hard-page-break settings.
     * EMPTYPARA_VERBOSE and HARDPAGEBREAK_EMPTY equal the literals that clearOptionInfo installs
     * as defaults.
     */
    public static final String STYLESHEET_XML_CSS      = "XML_CSS";
    public static final String STYLESHEET_XML_XSL      = "XML_XSL";
    public static final String EMPTYPARA_VERBOSE       = "KVEPT_VERBOSE";
    public static final String EMPTYPARA_EMPTY         = "KVEPT_EMPTY";
    public static final String EMPTYPARA_SUPPRESS      = "KVEPT_SUPPRESS";
    public static final String HARDPAGEBREAK_SUPPRESS  = "KVHPBT_SUPPRESS";
    public static final String HARDPAGEBREAK_EMPTY     = "KVHPBT_EMPTY";
    public static final String HARDPAGEBREAK_EMPTYID   = "KVHPBT_EMPTYID";
    public static final String HARDPAGEBREAK_ID        = "KVHPBT_ID";

    /**
     * The value InputStream.read returns at end of stream; the read loop in extOpenDocument stops
     * on it.
     */
    private static final int END_MARKER = -1;
    /**
     * Block size, in bytes, for the read loop in extOpenDocument.
     */
    private static final int READ_SIZE_BYTES = 1000;

    /**
     * Initialised eagerly, so a new object already has settings for the transform helpers to read
     * on its first conversion.
     */
    private XmlTemplateInfo m_templateInfo = new XmlTemplateInfo();
    private XmlOptionInfo m_optionInfo = new XmlOptionInfo();
    private XmlTOCOptionInfo m_tocOptionInfo = new XmlTOCOptionInfo();
    // output of the last sub-file extraction, filled in by the native layer
    private byte[] m_extTmpResult = null;

    /**
     * Reads the file as sections of key=value lines. The three settings objects are created if
     * null and reset to defaults first, so a key absent from the file ends at its default and
     * keeps no value from an earlier call. Keys match ignoring case. Values are parsed with the
     * Integer and Long constructors, so non-numeric text throws NumberFormatException after the
     * finally block closes the readers.
     */
    protected void processIniFile(String filename)
    throws IOException, ExportException
	{
		String ln;
		FileReader  fr = new FileReader(filename);
		BufferedReader br = new BufferedReader(fr);
		Integer IntegerVal;
		String ltStringVal;
		// The current section is 0 until a known header appears, and the switch has no case 0, so
		// key lines before the first header are ignored.
		short SecBreak = 0;
		// Index of the style mapping that StyleName, MarkUpStart and MarkUpEnd update. It advances
		// only after a non-empty Flags line, so each style's Flags line must come last.
		int    nextStyleMapping = 0;
		// Loop counter shared by the heading parsers, which rely on its value after they break out
		// of the loop.
		int    i = 0;

		if ( m_templateInfo == null )
			m_templateInfo = new XmlTemplateInfo();
		if ( m_optionInfo == null )
			m_optionInfo = new XmlOptionInfo();
		if ( m_tocOptionInfo == null )
			m_tocOptionInfo = new XmlTOCOptionInfo();
		
		// Resets the defaults before reading; these calls do not touch the style mappings or the
		// per-heading values.
		clearTemplateInfo();
		clearOptionInfo();
		clearTOCOptionInfo();
		
		try
		{
		while ( ( ln = br.readLine() ) != null ) 
		{
			// Splits at the first '=', so a value may itself contain '=': "szBaseURL=a=b" gives
			// the key "szBaseURL" and the value "a=b". Neither part is trimmed, so spaces around a
			// key stop it from matching.
			int wh = ln.indexOf ( "=" );
			if ( wh == -1 )
			{
				// A line without '=' changes the section only when it matches a header exactly,
				// ignoring case. Blank lines and unknown headers leave SecBreak as it was, so keys
				// under an unknown header go to the previous section.
				if ( ln.equalsIgnoreCase ( "[KVXMLTemplate]" ))
					SecBreak = 1;
				else if ( ln.equalsIgnoreCase( "[KVXMLOptions]" ))
					SecBreak = 2;
				else if ( ln.equalsIgnoreCase( "[KVXMLHeadingInfo]" ))
					SecBreak = 3;
				else if ( ln.equalsIgnoreCase( "[KVXMLTOCOptions]" ))
					SecBreak = 4;
				else if ( ln.equalsIgnoreCase( "[KVStyle]" ))
					SecBreak = 5;
			}
			else
			{
				String sKey = ln.substring ( 0, wh );
				String sVal = ln.substring ( wh+1, ln.length() );
				
				// Section 1 fills the template object, 2 the option object, 3 the per-heading TOC
				// entries, 4 the table-level TOC settings and 5 the style mappings. Unrecognised
				// keys are skipped without an error.
				switch ( SecBreak )
				{
					case 1:
						if ( sKey.equalsIgnoreCase( "szMainTop" ))
							m_templateInfo.setMainTop( sVal );
						else if ( sKey.equalsIgnoreCase( "szMainBottom" ))
							m_templateInfo.setMainBottom( sVal );
						else if( sKey.equalsIgnoreCase( "szFirstH1Start" ))
							m_templateInfo.setFirstH1Start( sVal );
						else if( sKey.equalsIgnoreCase( "szFirstH1End" ))
							m_templateInfo.setFirstH1End( sVal );
						else if ( sKey.equalsIgnoreCase( "szMiddleH1Start" ))
							m_templateInfo.setMiddleH1Start( sVal );
						else if ( sKey.equalsIgnoreCase( "szMiddleH1End" ))
							m_templateInfo.setMiddleH1End( sVal );
						else if ( sKey.equalsIgnoreCase( "szLastH1Start" ))
							m_templateInfo.setLastH1Start( sVal );
						else if ( sKey.equalsIgnoreCase( "szLastH1End" ))
							m_templateInfo.setLastH1End( sVal );
						else if ( sKey.equalsIgnoreCase( "szH2XML" ))
							m_templateInfo.setH2XML( sVal );
						else if ( sKey.equalsIgnoreCase( "szH3XML" ))
							m_templateInfo.setH3XML( sVal );
						else if ( sKey.equalsIgnoreCase( "szH4XML" ))
							m_templateInfo.setH4XML( sVal );
						else if ( sKey.equalsIgnoreCase( "szH5XML" ))
							m_templateInfo.setH5XML( sVal );
						else if ( sKey.equalsIgnoreCase( "szH6XML" ))
							m_templateInfo.setH6XML( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH1Start" ))
							m_templateInfo.setTOCH1Start( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH2Start" ))
							m_templateInfo.setTOCH2Start( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH3Start" ))
							m_templateInfo.setTOCH3Start( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH4Start" ))
							m_templateInfo.setTOCH4Start( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH5Start" ))
							m_templateInfo.setTOCH5Start( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH6Start" ))
							m_templateInfo.setTOCH6Start( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOC_H1" ))
							m_templateInfo.setTOCH1( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOC_H2" ))
							m_templateInfo.setTOCH2( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOC_H3" ))
							m_templateInfo.setTOCH3( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOC_H4" ))
							m_templateInfo.setTOCH4( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOC_H5" ))
							m_templateInfo.setTOCH5( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOC_H6" ))
							m_templateInfo.setTOCH6( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH1End" ))
							m_templateInfo.setTOCH1End( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH2End" ))
							m_templateInfo.setTOCH2End( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH3End" ))
							m_templateInfo.setTOCH3End( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH4End" ))
							m_templateInfo.setTOCH4End( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH5End" ))
							m_templateInfo.setTOCH5End( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH6End" ))
							m_templateInfo.setTOCH6End( sVal );
						else if ( sKey.equalsIgnoreCase( "szXFile" ))
							m_templateInfo.setXFile( sVal );
						else if ( sKey.equalsIgnoreCase( "szStartBlock" ))
							m_templateInfo.setStartBlock( sVal );
						else if ( sKey.equalsIgnoreCase( "szEndBlock" ))
							m_templateInfo.setEndBlock( sVal );
						else if ( sKey.equalsIgnoreCase( "bPutBlocksInSeparateFiles" ))
						{
							// Any value other than TRUE, ignoring case, stores false, and an empty
							// value does too. Every boolean key in this method follows this rule.
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_templateInfo.setPutBlocksInSeparateFiles ( new Boolean ( true ));
							else
								m_templateInfo.setPutBlocksInSeparateFiles ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "bHardPageMakesNewBlock" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_templateInfo.setHardPageMakesNewBlock( new Boolean ( true ));
							else
								m_templateInfo.setHardPageMakesNewBlock( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "lcbBlockSize" ))
						{
							// An empty value means 0; any other value goes to the Long
							// constructor.
							if ( sVal.length () == 0 )
								m_templateInfo.setBlockSize( new Long ( 0 ));
							else
								m_templateInfo.setBlockSize( new Long ( sVal ));
						}
						else if ( sKey.equalsIgnoreCase( "szChunkTemplate" ))
							m_templateInfo.setChunkTemplate( sVal );
						else if ( sKey.equalsIgnoreCase( "szUserSummary" ))
							m_templateInfo.setUserSummary( sVal );
						else if ( sKey.equalsIgnoreCase( "szXStartBlock" ))
							m_templateInfo.setXStartBlock( sVal );
						else if ( sKey.equalsIgnoreCase( "szXEndBlock" ))
							m_templateInfo.setXEndBlock( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH1LeafNode" ))
							m_templateInfo.setTOCH1LeafNode( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH2LeafNode" ))
							m_templateInfo.setTOCH2LeafNode( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH3LeafNode" ))
							m_templateInfo.setTOCH3LeafNode( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH4LeafNode" ))
							m_templateInfo.setTOCH4LeafNode( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH5LeafNode" ))
							m_templateInfo.setTOCH5LeafNode( sVal );
						else if ( sKey.equalsIgnoreCase( "szTOCH6LeafNode" ))
							m_templateInfo.setTOCH6LeafNode( sVal );
						
						// Ends the template section; each key above sets at most one template
						// field.
						break;
						
					case 2:
						if ( sKey.equalsIgnoreCase( "eOutputCharSet" ))
							m_optionInfo.setOutputCharSet( sVal );
						else if ( sKey.equalsIgnoreCase( "bUseDocumentColors" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setUseDocumentColors ( new Boolean ( true ));
							else
								m_optionInfo.setUseDocumentColors ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "bUseDocumentFontInfo" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setUseDocumentFontInfo ( new Boolean ( true ));
							else
								m_optionInfo.setUseDocumentFontInfo ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "bNbspEmptyCells" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setNbspEmptyCells ( new Boolean ( true ));
							else
								m_optionInfo.setNbspEmptyCells ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "SATableBorder" ))
						{
							// Empty values are skipped, so the default set by clearOptionInfo
							// stays in place.
							if ( sVal.length () != 0 )
								m_optionInfo.setTableBorder( sVal );
						}
						else if ( sKey.equalsIgnoreCase( "nTableBorderWidth" ))
						{
							// Skips empty values; anything else must parse as an int.
							if ( sVal.length () != 0 )
								m_optionInfo.setTableBorderWidth ( new Integer ( sVal ));
						}
						else if ( sKey.equalsIgnoreCase( "szBaseURL" ))
							m_optionInfo.setBaseURL( sVal );
						else if ( sKey.equalsIgnoreCase( "szMainURL" ))
							m_optionInfo.setMainURL( sVal );
						else if ( sKey.equalsIgnoreCase( "szDefaultOutputDirectory" ))
							m_optionInfo.setDefaultOutputDirectory( sVal );
						else if ( sKey.equalsIgnoreCase( "szPicPath" ))
							m_optionInfo.setPicturePath( sVal );
						else if ( sKey.equalsIgnoreCase( "szPicURL" ))
							m_optionInfo.setPictureURL( sVal );
						else if ( sKey.equalsIgnoreCase( "szJavaURL" ))
							m_optionInfo.setJavaURL( sVal );
						else if ( sKey.equalsIgnoreCase( "bRemoveFileNameSpaces" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setRemoveFileNameSpaces ( new Boolean ( true ));
							else
								m_optionInfo.setRemoveFileNameSpaces ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "bRasterizeFiles" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setRasterizeFiles ( new Boolean ( true ));
							else
								m_optionInfo.setRasterizeFiles ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "eOutputRasterGraphicType" ))
							m_optionInfo.setOutputRasterGraphicType( sVal );
						else if ( sKey.equalsIgnoreCase( "eOutputVectorGraphicType" ))
							m_optionInfo.setOutputVectorGraphicType( sVal );
						else if ( sKey.equalsIgnoreCase( "cxVectorToRasterXRes" ))
						{
							if ( sVal.length () != 0 )
								m_optionInfo.setVectorToRasterXRes( new Integer ( sVal ));
						}
						else if ( sKey.equalsIgnoreCase( "cyVectorToRasterYRes" ))
						{
							if ( sVal.length () != 0 )
								m_optionInfo.setVectorToRasterYRes ( new Integer ( sVal ));
						}
						else if ( sKey.equalsIgnoreCase( "bGenerateURLs" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setGenerateURLs ( new Boolean ( true ));
							else
								m_optionInfo.setGenerateURLs ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "lcbMaxMemUsage" ))
						{
							// Both LONG_MAX and an empty value store 0; other text is parsed as a
							// long.
							if ( sVal.equalsIgnoreCase( "LONG_MAX" ))
								m_optionInfo.setMaximumMemoryUsage ( new Long ( 0 ));
							else if ( sVal.length () == 0 )
								m_optionInfo.setMaximumMemoryUsage ( new Long ( 0 ));
							else
								m_optionInfo.setMaximumMemoryUsage ( new Long ( sVal ));
						}
						else if ( sKey.equalsIgnoreCase( "bSupportColumnHeadings" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setSupportColumnHeadings ( new Boolean ( true ));
							else
								m_optionInfo.setSupportColumnHeadings ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "bSupportRowHeadings" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setSupportRowHeadings ( new Boolean ( true ));
							else
								m_optionInfo.setSupportRowHeadings ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "bSupportCellSpan" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setSupportCellSpan ( new Boolean ( true ));
							else
								m_optionInfo.setSupportCellSpan ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "bSupportRowSpan" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setSupportRowSpan ( new Boolean ( true ));
							else
								m_optionInfo.setSupportRowSpan ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "bSupportColumnWidth" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setSupportColumnWidth ( new Boolean ( true ));
							else
								m_optionInfo.setSupportColumnWidth ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "bRemoveEmptyColumns" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setRemoveEmptyColumns ( new Boolean ( true ));
							else
								m_optionInfo.setRemoveEmptyColumns ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "nRowsBeforeSplit" ))
						{
							// An empty value stores 0 instead of leaving the previous setting.
							if ( sVal.length () == 0 )
								m_optionInfo.setRowsBeforeSplit ( new Integer ( 0 ));
							else
								m_optionInfo.setRowsBeforeSplit ( new Integer ( sVal ));
						}
						else if ( sKey.equalsIgnoreCase( "eOutputLanguageID" ))
						{
							if ( sVal.length () != 0 )
								m_optionInfo.setOutputLanguageID ( sVal );
						}
						else if ( sKey.equalsIgnoreCase( "eStyleSheetType" ))
						{
							if ( sVal.length () != 0 )
								m_optionInfo.setStyleSheetType ( sVal );
						}
						else if ( sKey.equalsIgnoreCase( "bForceOutputCharSet" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setForceOutputCharSet ( new Boolean ( true ));
							else
								m_optionInfo.setForceOutputCharSet ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "bEnableEmptyRows" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setEnableEmptyRows ( new Boolean ( true ));
							else
								m_optionInfo.setEnableEmptyRows ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "cReplaceChar" ))
						{
							// Stores only the first byte of the value in the platform default
							// charset, so "#x" stores the byte for '#'. An empty value stores 0.
							if ( sVal.length () == 0 )
								m_optionInfo.setReplaceCharacter ( new Byte ( ( byte )0 ));
							else 
							{
								byte[] b = sVal.getBytes();
								m_optionInfo.setReplaceCharacter ( new Byte ( b[0] ));
							}
						}
						else if ( sKey.equalsIgnoreCase( "cRedact" ))
						{
							// Same first-byte rule as cReplaceChar, applied to the redact setting.
							if ( sVal.length () == 0 )
								m_optionInfo.setRedact ( new Byte ( ( byte )0 ));
							else 
							{
								byte[] b = sVal.getBytes();
								m_optionInfo.setRedact ( new Byte ( b[0] ));
							}
						}
						else if ( sKey.equalsIgnoreCase( "eSrcCharSet" ))
							m_optionInfo.setSourceCharSet( sVal );
						else if ( sKey.equalsIgnoreCase( "bForceSrcCharSet" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setForceSourceCharSet ( new Boolean ( true ));
							else
								m_optionInfo.setForceSourceCharSet ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "nCompressionQuality" ))
						{
							if ( sVal.length () == 0 )
								m_optionInfo.setCompressionQuality ( new Integer ( 0 ));
							else
								m_optionInfo.setCompressionQuality ( new Integer ( sVal ));
						}
						else if ( sKey.equalsIgnoreCase( "bRemoveEmptyRows" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setRemoveEmptyRows ( new Boolean ( true ));
							else
								m_optionInfo.setRemoveEmptyRows ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "bUseVerityDTD" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setUseVerityDTD ( new Boolean ( true ));
							else
								m_optionInfo.setUseVerityDTD ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "szVerityDTDPath" ))
							m_optionInfo.setVerityDTDPath( sVal );
						else if ( sKey.equalsIgnoreCase( "bUseExistingStyleSheet" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setUseExistingStyleSheet ( new Boolean ( true ));
							else
								m_optionInfo.setUseExistingStyleSheet ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "szStylesheet" ))
							m_optionInfo.setStyleSheet( sVal );
						else if ( sKey.equalsIgnoreCase( "bIndexOnly" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_optionInfo.setIndexOnly( new Boolean ( true ));
							else
								m_optionInfo.setIndexOnly ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "eEmptyParaType" ))
						{
							if ( sVal.length () != 0 )
								m_optionInfo.setEmptyParaType ( sVal );
						}
						else if ( sKey.equalsIgnoreCase( "eHardPageBreakType" ))
						{
							if ( sVal.length () != 0 )
								m_optionInfo.setHardPageBreakType ( sVal );
						}
						
						break;
						
					case 3:
						// In a per-heading list, value i of a comma-separated list goes to heading
						// i, for at most six headings. After the last value, entries from the next
						// index up to 5 are set to null. For "10,20", heading 0 gets 10, heading 1
						// gets 20, the loop breaks with i at 1, and entries 2 to 5 become null. A
						// seventh value and any after it are ignored.
						if ( sKey.equalsIgnoreCase( "minParaLen" ))
						{
							if ( sVal.length () != 0 )
							{
								String theVal = sVal;
								for ( i=0; i<6; i++ )
								{
									wh = theVal.indexOf ( "," );
									if ( wh == -1 )
									{
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMinParaLen( new Integer ( theVal ));
										break;
									}
									else
									{
										// sVal is reused to hold the current item, while theVal
										// keeps the remainder after the comma.
										sVal = theVal.substring ( 0, wh );
										theVal = theVal.substring ( wh+1, theVal.length() );
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMinParaLen( new Integer ( sVal ));
									}
								}
								// Starts one past the heading that took the last value. When six
								// values are given, i is 5 here, so nothing is cleared.
								for ( i++; i < 6; i++ )
									m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
							}
						}
						else if ( sKey.equalsIgnoreCase( "maxParaLen" ))
						{
							if ( sVal.length () != 0 )
							{
								String theVal = sVal;
								for ( i=0; i<6; i++ )
								{
									wh = theVal.indexOf ( "," );
									if ( wh == -1 )
									{
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMaxParaLen( new Integer ( theVal ));
										break;
									}
									else
									{
										sVal = theVal.substring ( 0, wh );
										theVal = theVal.substring ( wh+1, theVal.length() );
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMaxParaLen( new Integer ( sVal ));
									}
								}
								for ( i++; i < 6; i++ )
									m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
							}
						}
						else if ( sKey.equalsIgnoreCase( "fontSizeMin" ))
						{
							if ( sVal.length () != 0 )
							{
								String theVal = sVal;
								for ( i=0; i<6; i++ )
								{
									wh = theVal.indexOf ( "," );
									if ( wh == -1 )
									{
										m_tocOptionInfo.getXmlHeadingInfo( i ).setFontSizeMin( new Integer ( theVal ));
										break;
									}
									else
									{
										sVal = theVal.substring ( 0, wh );
										theVal = theVal.substring ( wh+1, theVal.length() );
										m_tocOptionInfo.getXmlHeadingInfo( i ).setFontSizeMin( new Integer ( sVal ));
									}
								}
								for ( i++; i < 6; i++ )
									m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
							}
						}
						else if ( sKey.equalsIgnoreCase( "fontSizeMax" ))
						{
							if ( sVal.length () != 0 )
							{
								String theVal = sVal;
								for ( i=0; i<6; i++ )
								{
									wh = theVal.indexOf ( "," );
									if ( wh == -1 )
									{
										m_tocOptionInfo.getXmlHeadingInfo( i ).setFontSizeMax( new Integer ( theVal ));
										break;
									}
									else
									{
										sVal = theVal.substring ( 0, wh );
										theVal = theVal.substring ( wh+1, theVal.length() );
										m_tocOptionInfo.getXmlHeadingInfo( i ).setFontSizeMax( new Integer ( sVal ));
									}
								}
								for ( i++; i < 6; i++ )
									m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
							}
						}
						else if ( sKey.equalsIgnoreCase( "bMustBeBold" ))
						{
							// Boolean lists have no check for an empty value: an empty value sets
							// heading 0 to false and clears entries 1 to 5.
							String theVal = sVal;
							for ( i=0; i<6; i++ )
							{
								wh = theVal.indexOf ( "," );
								if ( wh == -1 )
								{
									if ( theVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeBold( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeBold( new Boolean ( false ));
									break;
								}
								else
								{
									sVal = theVal.substring ( 0, wh );
									theVal = theVal.substring ( wh+1, theVal.length() );
									if ( sVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeBold( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeBold( new Boolean ( false ));
								}
							}
							for ( i++; i < 6; i++ )
								m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
						}
						else if ( sKey.equalsIgnoreCase( "bMustBeItalic" ))
						{
							String theVal = sVal;
							for ( i=0; i<6; i++ )
							{
								wh = theVal.indexOf ( "," );
								if ( wh == -1 )
								{
									if ( theVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeItalic( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeItalic( new Boolean ( false ));
									break;
								}
								else
								{
									sVal = theVal.substring ( 0, wh );
									theVal = theVal.substring ( wh+1, theVal.length() );
									if ( sVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeItalic( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeItalic( new Boolean ( false ));
								}
							}
							for ( i++; i < 6; i++ )
								m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
						}
						else if ( sKey.equalsIgnoreCase( "bMustBeUnderlined" ))
						{
							String theVal = sVal;
							for ( i=0; i<6; i++ )
							{
								wh = theVal.indexOf ( "," );
								if ( wh == -1 )
								{
									if ( theVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeUnderlined( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeUnderlined( new Boolean ( false ));
									break;
								}
								else
								{
									sVal = theVal.substring ( 0, wh );
									theVal = theVal.substring ( wh+1, theVal.length() );
									if ( sVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeUnderlined( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setMustBeUnderlined( new Boolean ( false ));
								}
							}
							for ( i++; i < 6; i++ )
								m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
						}
						else if ( sKey.equalsIgnoreCase( "bNonZeroIndent" ))
						{
							String theVal = sVal;
							for ( i=0; i<6; i++ )
							{
								wh = theVal.indexOf ( "," );
								if ( wh == -1 )
								{
									if ( theVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNonZeroIndent( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNonZeroIndent( new Boolean ( false ));
									break;
								}
								else
								{
									sVal = theVal.substring ( 0, wh );
									theVal = theVal.substring ( wh+1, theVal.length() );
									if ( sVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNonZeroIndent( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNonZeroIndent( new Boolean ( false ));
								}
							}
							for ( i++; i < 6; i++ )
								m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
						}
						else if ( sKey.equalsIgnoreCase( "bNoTabs" ))
						{
							String theVal = sVal;
							for ( i=0; i<6; i++ )
							{
								wh = theVal.indexOf ( "," );
								if ( wh == -1 )
								{
									if ( theVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNoTabs( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNoTabs( new Boolean ( false ));
									break;
								}
								else
								{
									sVal = theVal.substring ( 0, wh );
									theVal = theVal.substring ( wh+1, theVal.length() );
									if ( sVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNoTabs( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNoTabs( new Boolean ( false ));
								}
							}
							for ( i++; i < 6; i++ )
								m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
						}
						else if ( sKey.equalsIgnoreCase( "bNoMultiSpaces" ))
						{
							String theVal = sVal;
							for ( i=0; i<6; i++ )
							{
								wh = theVal.indexOf ( "," );
								if ( wh == -1 )
								{
									if ( theVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNoMultiSpaces( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNoMultiSpaces( new Boolean ( false ));
									break;
								}
								else
								{
									sVal = theVal.substring ( 0, wh );
									theVal = theVal.substring ( wh+1, theVal.length() );
									if ( sVal.equalsIgnoreCase ( "TRUE" ))
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNoMultiSpaces( new Boolean ( true ));
									else
										m_tocOptionInfo.getXmlHeadingInfo( i ).setNoMultiSpaces( new Boolean ( false ));
								}
							}
							for ( i++; i < 6; i++ )
								m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
						}
						else if ( sKey.equalsIgnoreCase( "nSpaceBefore" ))
						{
							// Follows the same list rule as minParaLen, filling the space-before
							// value of each heading.
							if ( sVal.length () != 0 )
							{
								String theVal = sVal;
								for ( i=0; i<6; i++ )
								{
									wh = theVal.indexOf ( "," );
									if ( wh == -1 )
									{
										m_tocOptionInfo.getXmlHeadingInfo( i ).setSpaceBefore( new Integer ( theVal ));
										break;
									}
									else
									{
										sVal = theVal.substring ( 0, wh );
										theVal = theVal.substring ( wh+1, theVal.length() );
										m_tocOptionInfo.getXmlHeadingInfo( i ).setSpaceBefore( new Integer ( sVal ));
									}
								}
								for ( i++; i < 6; i++ )
									m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
							}
						}
						else if ( sKey.equalsIgnoreCase( "nSpaceAfter" ))
						{
							if ( sVal.length () != 0 )
							{
								String theVal = sVal;
								for ( i=0; i<6; i++ )
								{
									wh = theVal.indexOf ( "," );
									if ( wh == -1 )
									{
										m_tocOptionInfo.getXmlHeadingInfo( i ).setSpaceAfter( new Integer ( theVal ));
										break;
									}
									else
									{
										sVal = theVal.substring ( 0, wh );
										theVal = theVal.substring ( wh+1, theVal.length() );
										m_tocOptionInfo.getXmlHeadingInfo( i ).setSpaceAfter( new Integer ( sVal ));
									}
								}
								for ( i++; i < 6; i++ )
									m_tocOptionInfo.getXmlHeadingInfo()[i] = null;
							}
						}						
							
						break;
						
					case 4:	
						// Only these two keys are read in the TOC options section.
						if ( sKey.equalsIgnoreCase( "bAllowHeadingsInTables" ))
						{
							if ( sVal.equalsIgnoreCase ( "TRUE" ))
								m_tocOptionInfo.setAllowHeadingsInTables ( new Boolean ( true ));
							else
								m_tocOptionInfo.setAllowHeadingsInTables ( new Boolean ( false ));
						}
						else if ( sKey.equalsIgnoreCase( "headingCreateType" ))
							m_tocOptionInfo.setHeadingCreateType( sVal );	
							
						break;								
					
					case 5:
						// NumStyles replaces the style mapping array with that many new
						// StyleMapping objects. A count of zero or less, or an empty value, leaves
						// the current mappings in place.
						if ( sKey.equalsIgnoreCase( "NumStyles" ))
						{
							// Instantiate Style Mapping Objects
							if ( sVal.length () != 0 )
							{
								IntegerVal = new Integer ( sVal );
								if ( IntegerVal.intValue () > 0 )
								{
									StyleMapping styles[] = new StyleMapping[ IntegerVal.intValue () ];
																		
									for ( i=0; i < IntegerVal.intValue (); i++ )
										styles[i] = new StyleMapping();
									setStyleMapping (styles );
								}
							}
						}
						else if ( sKey.equalsIgnoreCase( "StyleName" ))
							getStyleMapping( nextStyleMapping ).setStyleName( sVal );
						else 				
						if ( sKey.equalsIgnoreCase( "MarkUpStart" ))
							getStyleMapping( nextStyleMapping ).setMarkupStart( sVal );
						else
						if ( sKey.equalsIgnoreCase( "MarkUpEnd" ))
							getStyleMapping( nextStyleMapping ).setMarkupEnd( sVal );
						else				
						if ( sKey.equalsIgnoreCase( "Flags" ))
						{
							// A Flags line completes an entry. A value starting with K is stored
							// as given; any other value is parsed as a number and mapped to a
							// name.
							if ( sVal.length () != 0 )
							{
								if ( sVal.startsWith ( "K" ))
									getStyleMapping ( nextStyleMapping ).setProcessFlag( sVal );
								else
								{
									IntegerVal = new Integer ( sVal );
									// Only the exact values 1, 2, 4 and so on up to 2048 have
									// names. Flags=8 stores KVSTYLE_HEADING3, while a combination
									// such as 3 falls to KVSTYLE_DEFAULT.
									switch ( IntegerVal.intValue () )
									{
										case ( 1 ):
											ltStringVal = "KVSTYLE_PRE";
											break;
										case ( 2 ):
											ltStringVal = "KVSTYLE_HEADING1";
											break;
										case ( 4 ):
											ltStringVal = "KVSTYLE_HEADING2";
											break;
										case ( 8 ):
											ltStringVal = "KVSTYLE_HEADING3";
											break;
										case ( 16 ):
											ltStringVal = "KVSTYLE_HEADING4";
											break;
										case ( 32 ):
											ltStringVal = "KVSTYLE_HEADING5";
											break;
										case ( 64 ):
											ltStringVal = "KVSTYLE_HEADING6";
											break;
										case ( 128 ):
											ltStringVal = "KVSTYLE_ORDERLIST";
											break;
										case ( 256 ):
											ltStringVal = "KVSTYLE_UNORDEREDLIST";
											break;
										case ( 512 ):
											ltStringVal = "KVSTYLE_DELETECONTENT";
											break;
										case ( 1024 ):
											ltStringVal = "KVSTYLE_ONCONSECUTIVEPARAGRAPHS";
											break;
										case ( 2048 ):
											ltStringVal = "KVSTYLE_REDACT";
											break;
										default:
											ltStringVal = "KVSTYLE_DEFAULT";
									}
									
									getStyleMapping ( nextStyleMapping ).setProcessFlag( ltStringVal );
								}
								// Advances only for a non-empty Flags value, so after an empty
								// Flags line the following lines keep updating the same mapping.
								nextStyleMapping++;
							}
						}					
						
						break;
				}
			}
		}

		}
		finally
		{
			// Runs on a normal end and on exceptions alike, including NumberFormatException from
			// the value parsers.
			br.close();
			fr.close();
		}
	}


	// Helper methods
	protected boolean validateConfigOpType (int type)
	{

	    // Returns true for the nineteen case labels below and false for any other int.
	    boolean valid = true;
	    
		switch ( type )
		{
			case CFG_ENABLEPOSITIONINFO:
			case CFG_SUPPRESSIMAGES:
			case CFG_DISABLEZONE:
			case CFG_SUPPRESSTOCPRINTIMAGE:
			case CFG_SETXMLCONFIGINFO:
			case CFG_SETTEMPDIRECTORY:
			case CFG_DELSOFTHYPHEN:
			case CFG_WP_NOCOMMENTS:
			case CFG_WP_SHOWHIDDENTEXT:
			case CFG_WP_SHOWDATEFIELDCODE:
			case CFG_WP_SHOWFILENAMEFIELDCODE:
			case CFG_SS_SHOWHIDDENINFOR:
			case CFG_SS_SHOWCOMMENTS:
			case CFG_SS_SHOWFORMULA:
			case CFG_PG_HIDEHIDDENSLIDE:
			case CFG_PG_HIDECOMMENT:
			case CFG_PG_SHOWCOMMENTSSLIDE:
			case CFG_PG_SHOWSLIDENOTES:
			case CFG_SETPASSWORD:
				break;
			default:
			    valid = false;
			    break;				
		}

		return valid;
	}

	private void clearOptionInfo()
	{
		// A single false Boolean is shared by every flag. Boolean is immutable, so sharing it
		// cannot let one setting change another.
		Boolean b = new Boolean(false);
		
		m_optionInfo.setBaseURL( "" );
    	m_optionInfo.setCompressionQuality( new Integer ( 0 ) );
    	m_optionInfo.setDefaultOutputDirectory( "" );
		m_optionInfo.setEnableEmptyRows( b );
		m_optionInfo.setForceOutputCharSet( b );
		m_optionInfo.setForceSourceCharSet( b );
		m_optionInfo.setGenerateURLs( b );
		m_optionInfo.setIndexOnly( b );
		m_optionInfo.setJavaURL( "" );
		m_optionInfo.setMainURL( "" );
		m_optionInfo.setNbspEmptyCells( b );
		m_optionInfo.setPicturePath( "" );
		m_optionInfo.setPictureURL( "" );
		m_optionInfo.setRasterizeFiles( b );
		m_optionInfo.setRemoveEmptyColumns( b );
		m_optionInfo.setRemoveEmptyRows( b );
		m_optionInfo.setRemoveFileNameSpaces( b );
		m_optionInfo.setRowsBeforeSplit( new Integer( 0 ));
		m_optionInfo.setStyleSheet( "" );
		m_optionInfo.setSupportCellSpan( b );
		m_optionInfo.setSupportColumnHeadings( b );
		m_optionInfo.setSupportColumnWidth( b );
		m_optionInfo.setSupportRowHeadings( b );
		m_optionInfo.setSupportRowSpan( b );
		m_optionInfo.setTableBorderWidth( new Integer( 0 ));
		m_optionInfo.setUseDocumentColors( b );
		m_optionInfo.setUseDocumentFontInfo( b );
		m_optionInfo.setUseExistingStyleSheet( b );
		m_optionInfo.setUseVerityDTD( b );
		m_optionInfo.setVectorToRasterXRes( new Integer( 0 ));
		m_optionInfo.setVectorToRasterYRes( new Integer( 0 ));
		m_optionInfo.setVerityDTDPath( "" );
		
		// These setters declare ExportException. If one is thrown here, it is caught and ignored,
		// and the setters after it in the block do not run.
		try
		{
			m_optionInfo.setEmptyParaType( "KVEPT_VERBOSE" );
			m_optionInfo.setHardPageBreakType( "KVHPBT_EMPTY" );
			m_optionInfo.setOutputCharSet( "KVCS_UNKNOWN" );
			m_optionInfo.setOutputLanguageID( "Language_UNKNOWN" );
			m_optionInfo.setOutputRasterGraphicType( "KVGFX_JPEG" );
			m_optionInfo.setOutputVectorGraphicType( "KVGFX_JPEG" );
			m_optionInfo.setSourceCharSet( "KVCS_UNKNOWN" );
			m_optionInfo.setStyleSheetType( "STYLESHEET_DISABLED" );
			m_optionInfo.setTableBorder( "SA_BaseOnDocument" );
			m_optionInfo.setMaximumMemoryUsage( new Long( 0 ));
			m_optionInfo.setRedact( new Byte( ( byte )0 ));
			m_optionInfo.setReplaceCharacter( new Byte( ( byte )0 ));
		}
		catch ( ExportException ee )
		{
		}
	}
	
	private void clearTOCOptionInfo()
	{
		// Resets only the two table-level TOC settings; the per-heading entries stay as they were.
		Boolean b = new Boolean(false);
		
		m_tocOptionInfo.setAllowHeadingsInTables( b );
		
		try
		{
			m_tocOptionInfo.setHeadingCreateType( "KVHC_DocHeadingsOnly" );
		}
		catch ( ExportException ee )
		{
		}	
	}

	private void clearTemplateInfo()
	{
		Boolean b = new Boolean(false);
		
		// Empty strings, false and a block size of 0 are the values a key in the INI file must
		// override.
		m_templateInfo.setBlockSize(new Long( 0 ));
		m_templateInfo.setChunkTemplate( "" );
		m_templateInfo.setEndBlock("" );
		m_templateInfo.setFirstH1End( "" );
		m_templateInfo.setFirstH1Start( "" );
		m_templateInfo.setH2XML( "" );
		m_templateInfo.setH3XML( "" );
		m_templateInfo.setH4XML( "" );
		m_templateInfo.setH5XML( "" );
		m_templateInfo.setH6XML( "" );
		m_templateInfo.setHardPageMakesNewBlock( b );
		m_templateInfo.setLastH1End( "" );
		m_templateInfo.setLastH1Start( "" );
		m_templateInfo.setMainBottom( "" );
		m_templateInfo.setMainTop( "" );
		m_templateInfo.setMiddleH1End( "" );
		m_templateInfo.setMiddleH1Start( "" );
		m_templateInfo.setPutBlocksInSeparateFiles( b );
		m_templateInfo.setStartBlock( "" );
		m_templateInfo.setTOCH1( "" );
		m_templateInfo.setTOCH1End( "" );
		m_templateInfo.setTOCH1LeafNode( "" );
		m_templateInfo.setTOCH1Start( "" );
		m_templateInfo.setTOCH2( "" );
		m_templateInfo.setTOCH2End( "" );
		m_templateInfo.setTOCH2LeafNode( "" );
		m_templateInfo.setTOCH2Start( "" );
		m_templateInfo.setTOCH3( "" );
		m_templateInfo.setTOCH3End( "" );
		m_templateInfo.setTOCH3LeafNode( "" );
		m_templateInfo.setTOCH3Start( "" );
		m_templateInfo.setTOCH4( "" );
		m_templateInfo.setTOCH4End( "" );
		m_templateInfo.setTOCH4LeafNode( "" );
		m_templateInfo.setTOCH4Start( "" );
		m_templateInfo.setTOCH5( "" );
		m_templateInfo.setTOCH5End( "" );
		m_templateInfo.setTOCH5LeafNode( "" );
		m_templateInfo.setTOCH5Start( "" );
		m_templateInfo.setTOCH6( "" );
		m_templateInfo.setTOCH6End( "" );
		m_templateInfo.setTOCH6LeafNode( "" );
		m_templateInfo.setTOCH6Start( "" );
		m_templateInfo.setUserSummary( "" );
		m_templateInfo.setXEndBlock( "" );
		m_templateInfo.setXFile( "" );
		m_templateInfo.setXStartBlock( "" );
	}
	
	private Object[] transformTemplate()
	{
		// Exactly 47 slots, one per template field, in the fixed order below. Position is the only
		// thing that identifies each value, so the order must match what the native call expects.
		// Adding a field means raising this size, otherwise the last assignment throws
		// ArrayIndexOutOfBoundsException.
		Object[] retValue = new Object[47];
		int i = 0;
		
		retValue[i++] = m_templateInfo.getBlockSize();
		retValue[i++] = m_templateInfo.getChunkTemplate();
		retValue[i++] = m_templateInfo.getEndBlock();
		retValue[i++] = m_templateInfo.getFirstH1End();
		retValue[i++] = m_templateInfo.getFirstH1Start();
		retValue[i++] = m_templateInfo.getH2XML();
		retValue[i++] = m_templateInfo.getH3XML();
		retValue[i++] = m_templateInfo.getH4XML();
		retValue[i++] = m_templateInfo.getH5XML();	
		retValue[i++] = m_templateInfo.getH6XML();
		retValue[i++] = m_templateInfo.getHardPageMakesNewBlock();
		retValue[i++] = m_templateInfo.getLastH1End();
		retValue[i++] = m_templateInfo.getLastH1Start();
		retValue[i++] = m_templateInfo.getMainBottom();
		retValue[i++] = m_templateInfo.getMainTop();
		retValue[i++] = m_templateInfo.getMiddleH1End();
		retValue[i++] = m_templateInfo.getMiddleH1Start();
		retValue[i++] = m_templateInfo.getPutBlocksInSeparateFiles();
		retValue[i++] = m_templateInfo.getStartBlock();
		retValue[i++] = m_templateInfo.getTOCH1();
		retValue[i++] = m_templateInfo.getTOCH1End();
		retValue[i++] = m_templateInfo.getTOCH1LeafNode();
		retValue[i++] = m_templateInfo.getTOCH1Start();
		retValue[i++] = m_templateInfo.getTOCH2();
		retValue[i++] = m_templateInfo.getTOCH2End();
		retValue[i++] = m_templateInfo.getTOCH2LeafNode();
		retValue[i++] = m_templateInfo.getTOCH2Start();
		retValue[i++] = m_templateInfo.getTOCH3();
		retValue[i++] = m_templateInfo.getTOCH3End();
		retValue[i++] = m_templateInfo.getTOCH3LeafNode();
		retValue[i++] = m_templateInfo.getTOCH3Start();
		retValue[i++] = m_templateInfo.getTOCH4();
		retValue[i++] = m_templateInfo.getTOCH4End();
		retValue[i++] = m_templateInfo.getTOCH4LeafNode();
		retValue[i++] = m_templateInfo.getTOCH4Start();
		retValue[i++] = m_templateInfo.getTOCH5();
		retValue[i++] = m_templateInfo.getTOCH5End();
		retValue[i++] = m_templateInfo.getTOCH5LeafNode();
		retValue[i++] = m_templateInfo.getTOCH5Start();
		retValue[i++] = m_templateInfo.getTOCH6();
		retValue[i++] = m_templateInfo.getTOCH6End();
		retValue[i++] = m_templateInfo.getTOCH6LeafNode();
		retValue[i++] = m_templateInfo.getTOCH6Start();
		retValue[i++] = m_templateInfo.getUserSummary();
		retValue[i++] = m_templateInfo.getXEndBlock();
		retValue[i++] = m_templateInfo.getXFile();
		retValue[i++] = m_templateInfo.getXStartBlock();
		
		return retValue;
	}
	
	private Object[] transformOption()
	  {
		  // Exactly 44 slots, in a fixed positional order. Enum-like settings are sent as their
		  // getCode() values, not as the objects themselves.
		  Object[] retValue = new Object[44];
		  int i = 0;
		  
		  retValue[i++] = m_optionInfo.getBaseURL();
		  retValue[i++] = m_optionInfo.getCompressionQuality();
		  retValue[i++] = m_optionInfo.getDefaultOutputDirectory();
		  retValue[i++] = m_optionInfo.getEmptyParaType().getCode();
		  retValue[i++] = m_optionInfo.getEnableEmptyRows();
		  retValue[i++] = m_optionInfo.getForceOutputCharSet();
		  retValue[i++] = m_optionInfo.getForceSourceCharSet();
		  retValue[i++] = m_optionInfo.getGenerateURLs();
		  retValue[i++] = m_optionInfo.getHardPageBreakType().getCode();
		  retValue[i++] = m_optionInfo.getIndexOnly();
		  retValue[i++] = m_optionInfo.getJavaURL();
		  retValue[i++] = m_optionInfo.getMainURL();
		  retValue[i++] = m_optionInfo.getMaximumMemoryUsage();
		  retValue[i++] = m_optionInfo.getNbspEmptyCells();
		  retValue[i++] = m_optionInfo.getOutputCharset().getCode();
		  retValue[i++] = m_optionInfo.getOutputLanguageID().getCode();
		  retValue[i++] = m_optionInfo.getOutputRasterGraphicType().getCode();
		  retValue[i++] = m_optionInfo.getOutputVectorGraphicType().getCode();
		  retValue[i++] = m_optionInfo.getPicturePath();
		  retValue[i++] = m_optionInfo.getPictureURL();
		  retValue[i++] = m_optionInfo.getRasterizeFiles();
		  retValue[i++] = m_optionInfo.getRedact();
		  retValue[i++] = m_optionInfo.getRemoveEmptyColumns();
		  retValue[i++] = m_optionInfo.getRemoveEmptyRows();
		  retValue[i++] = m_optionInfo.getRemoveFileNameSpaces();
		  retValue[i++] = m_optionInfo.getReplaceCharacter();
		  retValue[i++] = m_optionInfo.getRowsBeforeSplit();
		  retValue[i++] = m_optionInfo.getSourceCharset().getCode();
		  retValue[i++] = m_optionInfo.getStyleSheet();
		  retValue[i++] = m_optionInfo.getStyleSheetType().getCode();
		  retValue[i++] = m_optionInfo.getSupportCellSpan();
		  retValue[i++] = m_optionInfo.getSupportColumnHeadings();
		  retValue[i++] = m_optionInfo.getSupportColumnWidth();
		  retValue[i++] = m_optionInfo.getSupportRowHeadings();
		  retValue[i++] = m_optionInfo.getSupportRowSpan();
		  retValue[i++] = m_optionInfo.getTableBorder().getCode();
		  retValue[i++] = m_optionInfo.getTableBorderWidth();
		  retValue[i++] = m_optionInfo.getUseDocumentColors();
		  retValue[i++] = m_optionInfo.getUseDocumentFontInfo();
		  retValue[i++] = m_optionInfo.getUseExistingStyleSheet();
		  retValue[i++] = m_optionInfo.getUseVerityDTD();
		  retValue[i++] = m_optionInfo.getVectorToRasterXRes();
		  retValue[i++] = m_optionInfo.getVectorToRasterYRes();
		  retValue[i++] = m_optionInfo.getVerityDTDPath();
		  return retValue;
	  }
	
	private Object[] transformTOCOption()
	{
		// The length varies: two table-level values come first, then twelve per heading up to the
		// first null entry. With headings 0 and 1 set and heading 2 null, the array has 2 + 24 =
		// 26 elements. Non-null headings after a null entry are not sent.
		Vector retValue = new Vector();
		
		retValue.addElement(m_tocOptionInfo.getAllowHeadingsInTables());
		retValue.addElement(m_tocOptionInfo.getHeadingCreateType().getCode());
		
		XmlHeadingInfo[] headingInfo = m_tocOptionInfo.getXmlHeadingInfo();
		if ( headingInfo != null )
		{
			for (int i = 0; i < headingInfo.length; i++) 
			{
				if ( headingInfo[i] != null )
				{
					// The per-heading order is fixed: font size max and min, paragraph length max
					// and min, the six flags, then space after and space before.
					retValue.addElement(headingInfo[i].getFontSizeMax());
					retValue.addElement(headingInfo[i].getFontSizeMin());
					retValue.addElement(headingInfo[i].getMaxParaLen());
					retValue.addElement(headingInfo[i].getMinParaLen());
					retValue.addElement(headingInfo[i].getMustBeBold());
					retValue.addElement(headingInfo[i].getMustBeItalic());
					retValue.addElement(headingInfo[i].getMustBeUnderlined());
					retValue.addElement(headingInfo[i].getNoMultiSpaces());
					retValue.addElement(headingInfo[i].getNonZeroIndent());
					retValue.addElement(headingInfo[i].getNoTabs());
					retValue.addElement(headingInfo[i].getSpaceAfter());
					retValue.addElement(headingInfo[i].getSpaceBefore());
				}
				else
					break;
			}
		}
		
		return retValue.toArray();
	}
	
	private Object[] transformStyleMapping()
	{
		// Sends four values per non-null mapping: markup end, markup start, flags and style name.
		// Null entries are skipped and do not end the list, so three mappings with the middle one
		// null give 8 elements. The result is null when there is no array or every entry is null,
		// and never an empty array.
		StyleMapping[] styles = getStyleMapping();
		
		if ( styles != null )
		{
			Vector retValue = new Vector();
			
			for ( int i = 0; i < styles.length; i++ )
			{
				StyleMapping thisStyle = styles[i];
				if (thisStyle != null )
				{
					retValue.addElement(thisStyle.getMarkupEnd());
					retValue.addElement(thisStyle.getMarkupStart());
					retValue.addElement(thisStyle.getProcessFlags());
					retValue.addElement(thisStyle.getStyleName());
				}
			}
			
			if ( !retValue.isEmpty() )
				return retValue.toArray();
			else
				return null;
		}
		else
			return null;
	}
	
	/**
	 * Bound by the static initialiser right after the library loads.
	 */
	private static native void initIDs() throws ExportException;
	
	/**
	 * The parameter order here defines the positional contract for the conversion calls in this
	 * class. getReserved() arrives as loSpecificOptions, and loConfigCount carries the length of
	 * loConfigCommand, or 0 when it is null.
	 */
	private native void convertFileToFile( String  uriInputFile, 
										   String  uriOutputFile, 
										   String  uriLocalizationDirectory,
										   String  uriIniFile,
										   String  uriExternalStyleFile, 
										   boolean hasContinue,
										   boolean hasGetAnchor,
										   boolean hasAuxOutputCallback,
										   boolean hasUserCBCallback,
										   long    plParentContext,
										   int     loSpecificOptions,
										   Object[] loTemplateOptions, 
										   Object[] loConversionOptions,
										   Object[] loTOCOptions,
										   Object[] loUserOptions, 
										   Object[] loConfigCommand,
										   int loConfigCount ) 
	throws ExportException;


	  /**
	   * Returns the converted document as one byte array, or null; the callers treat null as no
	   * output.
	   */
	  private native byte[] convertFileToStream( String uriInputFile, 
											  String uriExportDirectory,
											  String uriIniFile,
											  String uriExternalStyleFile, 
			  						          boolean hasContinue,
											  boolean hasGetAnchor,
											  boolean hasAuxOutputCallback,
											  boolean hasUserCBCallback,
											  long lParentContext,
											  int loSpecificOptions,
											  Object[] loTemplateOptions, 
											  Object[] loConversionOptions,
											  Object[] loTOCOptions,
											  Object[] loUserOptions, 
											  Object[] loConfigCommand,
											  int loConfigCount ) 
	  						  throws ExportException;

	  /**
	   * Takes the input as bytes and writes the result to uriOutputFile, which comes before the
	   * export directory.
	   */
	  private native void convertStreamToFile( byte[] abyInputData, 
											   String uriOutputFile, 
											   String uriExportDirectory, 
											   String uriIniFile, 
											   String uriExternalStyleFile,
			   								   boolean hasContinue,
											   boolean hasGetAnchor,
											   boolean hasAuxOutputCallback,
											   boolean hasUserCBCallback,
											   long lParentContext, 
											   int loSpecificOptions,
											   Object[] loTemplateOptions, 
											   Object[] loConversionOptions,
			   								   Object[] loTOCOptions,
											   Object[] loUserOptions, 
											   Object[] loConfigCommand,
											   int loConfigCount ) 
				  		throws ExportException;

	  /**
	   * Takes the whole input as one byte array, so the stream and Reader callers buffer
	   * everything before calling it.
	   */
	  private native byte[] convertStreamToStream( byte[] abyInputData, 
											   String uriExportDirectory, 
											   String uriIniFile,
											   String uriExternalStyleFile, 
			   								   boolean hasContinue,
											   boolean hasGetAnchor,
											   boolean hasAuxOutputCallback,
											   boolean hasUserCBCallback,
											   long lParentContext, 
											   int loSpecificOptions,
											   Object[] loTemplateOptions, 
											   Object[] loConversionOptions,
			   								   Object[] loTOCOptions,
											   Object[] loUserOptions, 
											   Object[] loConfigCommand,
											   int loConfigCount ) 
				  throws ExportException;
			  
	  /**
	   * Used by getAnchor with the object's export context.
	   */
	  private native String getDefaultAnchor( long lExportContext,
					  int nLocationType, int nNodeType, String sStartLocation,
					  int nNodeOrdinal ) 
	  throws ExportException;

	  /**
	   * Returns nothing; getAutoDetectInfo reads the result from m_autoDetectInfo afterwards.
	   */
	  private native void getStreamAutoDetectInfo( byte[] abyInputData, 
									  String strExportDirectory,
									  long lParentContext,
									  int  nAutoDetectOptions ) 
							  throws ExportException;

	  private native void getFileAutoDetectInfo( String strInputFile, 
									  String strExportDirectory,
									  long lParentContext,
									  int  nAutoDetectOptions ) 
							  throws ExportException;
	  
	  /**
	   * Returns nothing; getSummaryInfo reads the result from m_summaryInfo afterwards.
	   */
	  private native void getStreamSummaryInfo( byte[] abyInputData, 
											    String   uriExportDirectory,
											    long     hParentContext,
											    int      nOptions ) 
				  throws ExportException;
	  
	  private native void getFileSummaryInfo( String strInputFile, 
							 				  String uriExportDirectory,
							 				  long lParentContext,
							 				  int      nOptions ) 
				  throws ExportException;
	  
	  /**
	   * Called only with a non-zero context, and both callers zero the field right after.
	   */
	  private native void closeExport( long lExportContext ) 
	  throws ExportException;

	  /**
	   * Unlike the conversion entry points, this one takes no ini path, style file, callback
	   * flags, style mappings or config options.
	   */
	  private native long native_startFileOOPSession(String  uriInputFile,
													 String  uriLocalizationDirectory,
														long    plParentContext,
														int     loSpecificOptions,
														Object[] loTemplateOptions,
														Object[] loConversionOptions,
														Object[] loTOCOptions )
														  throws ExportException;
	  
	  private native long native_startStreamOOPSession(byte[]  abInputBuffer,
													 String  uriLocalizationDirectory,
														long    plParentContext,
														int     loSpecificOptions,
														Object[] loTemplateOptions,
														Object[] loConversionOptions,
														Object[] loTOCOptions )
														  throws ExportException;
	  
	  /**
	   * Takes the export context instead of a session value; see endOOPSession.
	   */
	  private native void native_endOOPSession( long lExportContext, 
												boolean delOnClose )
	  throws ExportException;

	  private native boolean native_setPDFLogicalOrder( 
												long lExportContext, 
												String  strExportDirectory,
												int loSetting,
												int loSpecificOptions )
	  throws ExportException;
	  
	  /**
	   * Receives either a path or a byte buffer, with the other one null.
	   */
	  private native long native_extOpenDocument( long    plParentContext,
													String  uriLocalizationDirectory,
													ExtOpenDocConfig otdConfig,
													String  uriInputFile,
													byte[] abInputBuffer,
														int     loSpecificOptions )
														  throws ExportException;

	  private native void native_extCloseDocument( long    plParentContext,
													long    plHandle )
														  throws ExportException;

		private native ExtMainFileInfo native_extGetMainFileInfo( long    plParentContext,
													long    plHandle )
														  throws ExportException;

		private native ExtSubFileInfo native_extGetSubFileInfo( long    plParentContext,
													int index,
													long    plHandle )
														  throws ExportException;
	  
		/**
		 * Its result is returned directly, while extExtractSubFile copies any bytes found in
		 * m_extTmpResult after this call.
		 */
		private native ExtSubFileExtractInfo native_extExtractSubFile( long    plParentContext,
													int     loSubFileIndex,
													ExtSubFileExtractConfig extract,
													long    plHandle )
														  throws ExportException;

		
		/**
		 * count gives how many entries of names or ids apply; with a count of 0, both arrays are
		 * null.
		 */
		private native ExtSubFileMetadata native_extGetSubFileMetadata( long    plParentContext,
													int     level,
													int count,
													String[]  names,
													int[] ids,
													ExtSubFileMetaConfig otmSubFile,
													long    plHandle )
														  throws ExportException;

	  /**
	   * The incl flag selects inclusion when true and exclusion when false.
	   */
	  private native boolean native_inclRevisionMark( 
												long lExportContext, 
												String  strExportDirectory,
												int loSpecificOptions,
												boolean incl)
	  throws ExportException;
}
