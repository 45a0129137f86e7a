package com.fenrovia.common.http;

import com.fenrovia.common.convert.Encryption;
import com.fenrovia.common.xml.TXMLCIPHER;
import com.fenrovia.common.xml.TXMLNODE;
import com.fenrovia.common.xml.TXMLREADER;
import com.fenrovia.common.xml.TXMLWRITER;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Keeps one session's state in fields that every request shares, so one instance serves one
 * conversation at a time.
 */
public class Httpsystem {
	/**
	 * Public codes stored in errorState: ERRORCODE when the server reports failure (TYPE or
	 * ResultCode not 1), INVALID_SRV_RESPONSE when a required reply element is missing or
	 * mismatched, and UNEXPECTED for any other exception raised while errorState is still 0.
	 */
	public final static	 int ERRORCODE				= -55103;
	public final static	 int INVALID_SRV_RESPONSE	= -55101;
	public final static	 int UNEXPECTED				= -55102;
	
	/**
	 * Of these, SendRequest returns ERROR_TransformXMLToString when the XML writer throws while
	 * serializing the request.
	 */
	protected final static int ERROR_TransformStringToXML	= -1000;
	protected final static int ERROR_TransformXMLToString	= -1001;
	protected final static int ERROR_ConvertWideToChar		= -1003;
	protected final static int ERROR_SaveDiaryData			= -1010;
	
	/**
	 * A value of 0 means no error. Each Do* method resets it, and it can also hold a nonzero
	 * return code from SendRequest, such as -1 from a failed HTTP exchange.
	 */
	protected int				errorState;
	/**
	 * Human-readable status; after a successful logon it holds "Connect to: server:port".
	 */
	protected String			Message;
	
	public class TSessionData{
		public String 			User;
		public String 			Pwd;
		public String 			Server;
		public String 			URL;
		public int	  			PORT;
	}

	/**
	 * Close sets this to null; after that, a Do* method fails inside its try blocks and reports an
	 * error instead of sending.
	 */
	protected TSessionData	SessionData;
	
	protected String		XMLHeaderVersion;
	protected String		XMLDocumentType;
	protected String		XMLDefaultCipher;
	/**
	 * XMLSoapNS is the namespace prefix of Envelope, Header and Body, and XMLSoapHeaderNSV is the
	 * value of the envelope's xmlns attribute.
	 */
	protected String		XMLSoapNS;
	protected String		XMLSoapHeaderNSV;
	/**
	 * Sent as data/LogonType inside the logon request.
	 */
	public String	LOGONTYPE;
	
	/**
	 * All three are sent in the logon body. CMode also controls encryption: "AES16" encodes the
	 * logon data subtree, and any value other than "NONE" makes DoLogout encode its body and
	 * decode the reply with the session key.
	 */
	protected String			CodeType;
	protected String			CMode;
	protected String        	PaddingType;
	
	/**
	 * Set to true only at the end of a fully validated DoLogonToServer. It is reset at the start
	 * of each logon and after a logout request has been sent.
	 */
	private Boolean				isLogon; 
	
	// encryption package (for TXMLCIPHER)
	private Encryption en;

	/**
	 * SessionData must exist before _Init runs, because _Init writes into its fields.
	 */
	public Httpsystem( Encryption _en){ en=_en; SessionData = new TSessionData(); _Init(); }

	/**
	 * Restores defaults and clears _key. CodeType and CMode start as "NONE", so no body is
	 * encrypted until SetCodeType changes them. ReqID is not touched here.
	 */
	protected void _Init(){
		errorState 	= 0;
		Message 	= "";
		_key 		= "";
		
		SessionData.User   	= "";
		SessionData.Pwd   	= "";
		SessionData.Server  = "";
		SessionData.URL   	= "";
		SessionData.PORT 	= 0;
		
		XMLHeaderVersion	= "DISCO_V1";
		XMLDocumentType		= "DDIARY 1.0";
		XMLDefaultCipher	= "DIARYOFFLINE";
		XMLSoapNS			= "disco";
		XMLSoapHeaderNSV	= "http://www.w3.org/2003/05/soap-envelope/encoding/none";
		LOGONTYPE			= "DIARYOFFLINE";
		
		isLogon				= false;
		
		CodeType			= "NONE";
		CMode				= "NONE";
		PaddingType			= "";
	}
		 
	public Boolean isLoggedOn(){ return( isLogon ); }
	public int GetErrorState() { return( this.errorState ); }
	public String GetMessage() { return( this.Message ); }
	public void ClrMessage() { this.Message = ""; }
	
	/**
	 * Must be called before logging on. A successful logon may later overwrite Server, URL and
	 * PORT with values taken from the reply.
	 */
	public void SetProfilData( String szSessionUser, String szSessionPwd, String szSessionServer, String szSessionURL, int iSessionPORT ){
		this.SessionData.User   	= szSessionUser;
		this.SessionData.Pwd   	    = szSessionPwd;
		this.SessionData.Server     = szSessionServer;
		this.SessionData.URL   	    = szSessionURL;
		this.SessionData.PORT 	    = iSessionPORT;	
	}
	
	/**
	 * Returns the live field, so any change the caller makes affects the next request.
	 */
	public TSessionData GetProfilData(){
		return( this.SessionData );
	}
	
	public void SetCodeType( String szCodeType, String szCMode, String szPaddingType ){
		CodeType = szCodeType;
		CMode = szCMode;
		PaddingType = szPaddingType;
	}
	
	
	/**
	 * An empty string keeps the current default. A null argument is not equal to "", so it is
	 * assigned.
	 */
	public void SetXMLDefaults( String szXMLHeaderVersion, String szXMLDocumentType, String szXMLSoapNS, String szXMLSoapHeaderNSV, String szXMLCipher ){
		if( !"".equals( szXMLHeaderVersion ) )
			XMLHeaderVersion	= szXMLHeaderVersion;
		if( !"".equals( szXMLDocumentType ) )
			XMLDocumentType		= szXMLDocumentType;
		if( !"".equals( szXMLSoapNS ) )
			XMLSoapNS			= szXMLSoapNS;
		if( !"".equals( szXMLSoapHeaderNSV ) )
			XMLSoapHeaderNSV	= szXMLSoapHeaderNSV;
		if( !"".equals( szXMLCipher ) )
			XMLDefaultCipher	= szXMLCipher;
	}
	public void SetLOGONTYPE( String szLOGONTYPE ){
			LOGONTYPE	= szLOGONTYPE;
	}
	
	/**
	 * Only drops the session data; _key, isLogon and ReqID keep their values.
	 */
	public void Close(){
		this.SessionData = null;
	}
	
	/**
	 * Posts data as UTF-8 to a complete URL and appends the reply text to Response without
	 * clearing it first. Returns 0 on success and -1 on IOException or SecurityException. Unlike
	 * the other overloads, it sets no Content-Type or Content-Length header.
	 */
	private int HttpRequest( String szFullURL, byte method, String data, StringBuilder Response ){
	OutputStream oStream = null;
	InputStream iStream = null;
	boolean oStreamOpen = false;
	boolean iStreamOpen = false;
	int rc = -1;
		try{
			URLConnection urlConn;

		    URL url = new URL( szFullURL ); 

		    urlConn = url.openConnection();
		    
		    // Let the run-time system (RTS) know that we want input.
		    urlConn.setDoInput (true); 
		    // Let the RTS know that we want to do output.
		    urlConn.setDoOutput (true); 
		    // No caching, we want the real thing.
		    urlConn.setUseCaches (false); 
		    urlConn.setRequestProperty( "Cache-Control", "no-cache" );

		    // Send POST output.
		    oStream = urlConn.getOutputStream();
		    oStreamOpen = true;
		    // For an http URL, enabling output and writing a body makes HttpURLConnection send the
		    // request as POST.
		    oStream.write( data.getBytes( "UTF8" ) );
		    oStream.flush();
		    // The output stream is closed before getInputStream is called, so the whole request is
		    // sent before the reply is read. The open flags tell the finally block what still
		    // needs closing.
		    if( oStream != null )
		    	oStream.close();
		    oStreamOpen = false;
		    oStream = null;

		    // Get response data.
		    iStream = urlConn.getInputStream();
		    iStreamOpen = true;
		    // getContentLength returns -1 when the length is unknown, so the read is skipped only
		    // when the server declares a length of zero.
		    if( urlConn.getContentLength() != 0 ){
			    InputStreamReader reader = new InputStreamReader( iStream, "UTF8" );
			    // Reads one character at a time until end of stream, decoding the reply as UTF-8.
			    for( int ch;(ch = reader.read()) != -1; )
			        Response.append( (char) ch ); 
		    }
		    if( iStream != null )
		    	iStream.close();
		    iStreamOpen = false;
		    // rc becomes 0 only after the reply has been read completely; any exception before
		    // this point leaves it at -1.
		    rc = 0;
		}
		catch( SecurityException e ){ 
		}
		catch( IOException e ){ 
		}
		finally{
			// Closes any stream that an exception left open, ignoring errors on close.
			if( oStreamOpen ){
				try{
					oStream.close();
				}catch (IOException e){
				}
			}
			if( iStreamOpen ){
				try{
					iStream.close();
				}catch (IOException e){
				}
			}
		}

		return( rc );
	}
	
	/**
	 * Builds the URL from server, port and path, and sends the body as text/xml with an explicit
	 * Content-Length. Otherwise it works like the full-URL overload, including rc 0 or -1 and
	 * appending to Response.
	 */
	private int HttpRequest( String szServer, String szURL, int Port, byte method, String data, StringBuilder Response ){
		OutputStream oStream = null;
		InputStream iStream = null;
		boolean oStreamOpen = false;
		boolean iStreamOpen = false;
		int rc = -1;
			try{
				URLConnection urlConn;
			    String szURLFull = "";
			    

			    szURLFull = "http://" + szServer + ":" + Port + szURL;
			    
			    URL url = new URL( szURLFull ); 

			    urlConn = url.openConnection();
			    
			    // Let the run-time system (RTS) know that we want input.
			    urlConn.setDoInput (true); 
			    // Let the RTS know that we want to do output.
			    urlConn.setDoOutput (true); 
			    // No caching, we want the real thing.
			    urlConn.setUseCaches (false); 
			    urlConn.setRequestProperty( "Cache-Control", "no-cache" );
			    // Specify the content type.
			    urlConn.setRequestProperty( "Content-Type", "text/xml");
			    // Content-Length must count encoded bytes, not characters. For example, "ä" is one
			    // char but two UTF-8 bytes, so the header gets 2.
			    byte[] dataBytes = data.getBytes( "UTF8" );
			    urlConn.setRequestProperty( "Content-Length", Integer.toString( dataBytes.length ) );
			      
			    // Send POST output.
			    oStream = urlConn.getOutputStream();
			    oStreamOpen = true;
			    oStream.write( dataBytes );
			    oStream.flush();
			    if( oStream != null )
			    	oStream.close();
			    oStreamOpen = false;
			    oStream = null;

			    // Get response data.
			    iStream = urlConn.getInputStream();
			    iStreamOpen = true;
			    if( urlConn.getContentLength() != 0 ){
				    InputStreamReader reader = new InputStreamReader( iStream, "UTF8" );
				    for( int ch;(ch = reader.read()) != -1; )
				        Response.append( (char) ch ); 
			    }
			    if( iStream != null )
			    	iStream.close();
			    iStreamOpen = false;
			    rc = 0;
			}
			catch( SecurityException e ){ 
			}
			catch( IOException e ){ 
			}
			finally{
				if( oStreamOpen ){
					try{
						oStream.close();
					}catch (IOException e){
					}
				}
				if( iStreamOpen ){
					try{
						iStream.close();
					}catch (IOException e){
					}
				}
			}

			return( rc );
	}
	
	/**
	 * Identical to the StringBuilder overload but fills a StringBuffer; SendRequest(StringBuffer)
	 * uses it.
	 */
	private int HttpRequest( String szServer, String szURL, int Port, byte method, String data, StringBuffer Response ){
		OutputStream oStream = null;
		InputStream iStream = null;
		boolean oStreamOpen = false;
		boolean iStreamOpen = false;
		int rc = -1;
			try{
				URLConnection urlConn;
			    String szURLFull = "";
			    
			    szURLFull = "http://" + szServer + ":" + Port + szURL;

			    
			    URL url = new URL( szURLFull ); 

			    urlConn = url.openConnection();
			    
			    // Let the run-time system (RTS) know that we want input.
			    urlConn.setDoInput (true); 
			    // Let the RTS know that we want to do output.
			    urlConn.setDoOutput (true); 
			    // No caching, we want the real thing.
			    urlConn.setUseCaches (false); 
			    urlConn.setRequestProperty( "Cache-Control", "no-cache" );
			    // Specify the content type.
			    urlConn.setRequestProperty( "Content-Type", "text/xml");
			    byte[] dataBytes = data.getBytes( "UTF8" );
			    urlConn.setRequestProperty( "Content-Length", Integer.toString( dataBytes.length ) );
			    
			    // Send POST output.
			    oStream = urlConn.getOutputStream();
			    oStreamOpen = true;
			    oStream.write( dataBytes );
			    oStream.flush();
			    if( oStream != null )
			    	oStream.close();
			    oStreamOpen = false;
			    oStream = null;

			    // Get response data.
			    iStream = urlConn.getInputStream();
			    iStreamOpen = true;
			    if( urlConn.getContentLength() != 0 ){
				    InputStreamReader reader = new InputStreamReader( iStream, "UTF8" );
				    for( int ch;(ch = reader.read()) != -1; )
				        Response.append( (char) ch ); 
			    }
			    if( iStream != null )
			    	iStream.close();
			    iStreamOpen = false;
			    rc = 0;
			}
			catch( SecurityException e ){ 
			}
			catch( IOException e ){ 
			}
			finally{
				if( oStreamOpen ){
					try{
						oStream.close();
					}catch (IOException e){
					}
				}
				if( iStreamOpen ){
					try{
						iStream.close();
					}catch (IOException e){
					}
				}
			}

			return( rc );
	}
	
	/**
	 * Must run before PrepareRequest, which fills in the new root node.
	 */
	protected void InitProcessSoapReq(){
		Request = new TXMLNODE();
	}

	/**
	 * Clears and closes the request tree and drops it. Does nothing when Request is already null.
	 */
	protected void ExitProcessSoapReq(){
		if( this.Request != null ){
			this.Request.Clear();
			this.Request.Close();
			this.Request = null;
		}
	}

	protected void InitProcessSoapMsg(){
		Response = new TXMLNODE();
	}

	/**
	 * Clears and closes the response tree and drops it. Does nothing when Response is already
	 * null.
	 */
	protected void ExitProcessSoapMsg(){
		if( this.Response != null ){
			this.Response.Clear();
			this.Response.Close();
			this.Response = null;
		}
	}

	/**
	 * Parses the raw reply into Response. On a parse error the tree is cleared and closed but
	 * kept, so the caller sees the failure only when later lookups find no expected elements.
	 */
	protected void ReadSoapMsg( String szContent ){
		TXMLREADER xr;
		
		Response.Clear();
		try{
			xr = new TXMLREADER();
			xr.DoProcessFromString( szContent, Response );
		}catch( Exception e ){
			Response.Clear();
			Response.Close();
		}
		finally{};
	}

	/**
	 * Caches pointers to the reply's Header, Body and Header/Request nodes. The Request lookup
	 * depends on ResponseHeader, so a missing Header makes this step throw, which callers report
	 * as "invalid response: general error".
	 */
	protected void PreprocSoapMsg( boolean DecodeBody ){
		TXMLCIPHER xc;
		this.ResponseEnv = Response;
		this.ResponseHeader	= ResponseEnv.GetChildNode( "Header", "", true, true, false );
		this.ResponseBody	= ResponseEnv.GetChildNode( "Body", "", true, true, false );
		this.ResponseRequest = ResponseHeader.GetChildNode( "Request", "", true, true, false );
		if( DecodeBody ){
			try{
				xc = new TXMLCIPHER();
				// Decodes the body in place with the session key obtained at logon.
				xc.DecodeNode( this.ResponseBody, en, this._key, 1 );
			}finally{}
		}
	}

	/**
	 * Starts at the first Body child named "Data" and moves node by node until one has an ID
	 * attribute equal to ID. For example, with ReqID 3 and Data nodes carrying IDs 2 and 3, the
	 * second is chosen. ResponseData ends up null if nothing matches or an exception occurs.
	 */
	protected void LockupForData( int ID ){
		try {
			// A one-element array serves as the out-parameter for the attribute value.
			int _ID[] = new int[1];
			ResponseData = ResponseBody.GetChildNode( "Data", "", true, true, false );
			while( ResponseData != null ){
				if( ResponseData.GetAttributeDWORD( "ID", "", true, false, _ID ) ){
					if( _ID[0] == ID )
						break;
				}
				ResponseData = ResponseData.GetNextNode( true, true, false );
			}
		}
		catch( Exception e ){
			ResponseData = null;
		}
	}

	/**
	 * Needs the Request node from InitProcessSoapReq. Header is appended before Body, so it comes
	 * first in the envelope.
	 */
	protected void PrepareRequest(){
		Request.NameSpace = XMLSoapNS;
		Request.Name = "Envelope";
		Request.AddAttribute( XMLSoapNS, "xmlns", XMLSoapHeaderNSV );
		RequestHeader = Request.AppendChild();
		RequestHeader.NameSpace = XMLSoapNS;
		RequestHeader.Name = "Header";
		RequestBody = Request.AppendChild();
		RequestBody.NameSpace = XMLSoapNS;
		RequestBody.Name = "Body";
	}
	
	/**
	 * Increments ReqID before using it, so the first request of an instance carries ID 1. The same
	 * ID goes into Header/Request/ID and into the ID attribute of Body/DATA, which lets the reply
	 * check and LockupForData match it.
	 */
	protected void AddRequest(){
		TXMLNODE xn;
		
		RequestRequest = RequestHeader.AppendChild();
		RequestRequest.Name = "Request";
		xn = RequestRequest.AppendChild();
		xn.Name = "ID";
		ReqID++;
		xn.SetValueINT( ReqID );
		xn = RequestRequest.AppendChild();
		xn.Name = "Type";
		xn.SetValueINT( 0 );
		RequestData = RequestBody.AppendChild();
		RequestData.Name = "DATA";
		RequestData.AddAttribute( "ID", "", Integer.toString( ReqID ) );
	}

	/**
	 * Returns 0 on success, -1 when HTTP fails or anything else throws, or
	 * ERROR_TransformXMLToString. On success Response holds the raw reply text.
	 */
	protected int SendRequest( StringBuilder Response, boolean EncodeBody ){
		StringBuilder SoapMsg;
		TXMLWRITER xw;
		TXMLCIPHER xc;
		int rc;
		
		try{
			SoapMsg = new StringBuilder();
			if( EncodeBody ){
				try{
					xc = new TXMLCIPHER();
					// Encodes RequestBody in place with the session key, so the tree stays encoded
					// afterwards.
					xc.EncodeNode( RequestBody, en, this._key, 0 );
				}finally{}
			}
			// Emptied here because HttpRequest appends to the buffer rather than replacing its
			// contents.
			Response.setLength( 0 );
			try{
				xw = new TXMLWRITER();
				xw.WriteHeader = true;
				xw.WriteDocumentString( Request, SoapMsg );
			}catch( Exception e ){
				return( ERROR_TransformXMLToString );
			}
			rc = HttpRequest( SessionData.Server, SessionData.URL, SessionData.PORT, Httpsystem.POST, SoapMsg.toString(), Response );
		}
		catch( Exception e ){
			rc = -1;
		}
		return( rc );
	}

	/**
	 * StringBuffer twin of the method above, with the same return codes.
	 */
	protected int SendRequest( StringBuffer Response, boolean EncodeBody ){
		StringBuffer SoapMsg;
		TXMLWRITER xw;
		TXMLCIPHER xc;
		int rc;
		
		try{
			SoapMsg = new StringBuffer();
			if( EncodeBody ){
				try{
					xc = new TXMLCIPHER();
					xc.EncodeNode( RequestBody, en, this._key, 0 );
				}finally{}
			}
			Response.setLength( 0 );
			try{
				xw = new TXMLWRITER();
				xw.WriteHeader = true;
				xw.WriteDocumentString( Request, SoapMsg );
			}catch( Exception e ){
				return( ERROR_TransformXMLToString );
			}
			rc = HttpRequest( SessionData.Server, SessionData.URL, SessionData.PORT, Httpsystem.POST, SoapMsg.toString(), Response );
		}
		catch( Exception e ){
			rc = -1;
		}
		return( rc );
	}

	/**
	 * Logs on in two phases, each with its own try/catch/finally. The first builds and sends the
	 * Logon command; the second parses the reply and checks it step by step, and any failed check
	 * throws so that Result becomes false. The second phase runs only if the first succeeded.
	 * Returns true only when a session key has been stored.
	 */
	public boolean DoLogonToServer(){
		StringBuilder 	SoapMsg;
		int rc;
		boolean Result = true;
		TXMLNODE xn,xn1;
		TXMLCIPHER xc;
		
		// Clears the previous outcome so that a stale error cannot leak into this call.
		this.Message = "";
		this.errorState = 0;
		this.isLogon = false;

		try {
			SoapMsg = new StringBuilder();
			try{
				InitProcessSoapReq();
				PrepareRequest();
				AddRequest();
				xn = RequestRequest.AppendChild();
				xn.Name = "CMD";
				xn.SetValueString( "Logon" );
				xn = RequestData.AppendChild();
				xn.Name = "Username";
				xn.SetValueString( SessionData.User );
				xn = RequestData.AppendChild();
				xn.Name = "CodeType";
				xn.SetValueString( CodeType );
				xn = RequestData.AppendChild();
				xn.Name = "CMode";
				xn.SetValueString( CMode );
				xn = RequestData.AppendChild();
				xn.Name = "Padding";
				xn.SetValueString( PaddingType );
				xn1 = RequestData.AppendChild();
				xn1.Name = "data";
				xn = xn1.AppendChild();
				xn.Name = "Password";
				xn.SetValueString( SessionData.Pwd );
				// Logon Type
				xn = xn1.AppendChild();
				xn.Name = "LogonType";
				xn.SetValueString( LOGONTYPE );
				// body verschlüsseln
				if( CMode.equals( "AES16" ) ){
					try{
						xc = new TXMLCIPHER();
						xc.EncodeNode( xn1, en, SessionData.Pwd + XMLDefaultCipher, 0 );
					}finally{}
				}
				// EncodeBody is false because no session key exists until this logon succeeds.
				rc = SendRequest( SoapMsg, false );
				if( rc != 0 ){
					errorState = rc;
					this.Message = "error request: " + String.valueOf(rc);
					throw new Exception( this.Message );
				}
			}catch( Exception e ){
				// Keeps a more specific code set before the throw, such as the rc from
				// SendRequest.
				if( errorState == 0 ){
					errorState = UNEXPECTED;
					this.Message = "unexpected request";
				}
				Result = false;
			}finally{
				// The request tree is released whether or not sending succeeded.
				ExitProcessSoapReq();
			}
			if( Result ){
				try {
					InitProcessSoapMsg();
					ReadSoapMsg( SoapMsg.toString() );
					// The raw text is no longer needed once it has been parsed into Response.
					SoapMsg.setLength( 0 );
					try{
						PreprocSoapMsg( false );
					}catch( Exception e ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: general error";
						throw new Exception( this.Message );
					}
					// Header/Request/TYPE must equal 1; any other value counts as a refusal, with
					// the text of an "error" element if one is present.
					xn = ResponseRequest.GetChildNode( "TYPE", "", true, true, false );
					if( xn == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing request type";
						throw new Exception( this.Message );
					}
					rc = xn.GetValueINT();
					if( rc != 1 ){
						xn = ResponseRequest.GetChildNode( "error", "", true, true, false );
						if( xn != null )
							this.Message = xn.GetValueString();
						else
							this.Message = "???";
						errorState = ERRORCODE;
						this.Message = "login not possible: " + this.Message; 
						throw new Exception( this.Message );
					}
					xn = ResponseRequest.GetChildNode( "ID", "", true, true, false );
					if( xn == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing request ID";
						throw new Exception( this.Message );
					}
					// The reply's ID must equal the ReqID just sent, so a reply to some other
					// request is rejected.
					if( xn.GetValueINT() != ReqID ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: request ID mismatch";
						throw new Exception( this.Message );
					}
					LockupForData( ReqID );
					if( ResponseData == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing data section";
						throw new Exception( this.Message );
					}
					xn = ResponseData.GetChildNode( "ResultCode", "", true, true, false );
					if( xn == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing resultCode";
						throw new Exception();
					}
					// ResultCode must also equal 1; otherwise ResultText, or "???" if it is
					// absent, becomes the reason.
					if( xn.GetValueINT() != 1 ){
						xn = ResponseData.GetChildNode( "ResultText", "", true, true, false );
						if( xn != null )
							this.Message = xn.GetValueString();
						else
							this.Message = "???";
						errorState = ERRORCODE;
						this.Message = "login not possible: " + this.Message; 
						throw new Exception( this.Message );
					}
					xn1 = ResponseData.GetChildNode( "data", "", true, true, false );
					if( xn1 == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing data section";
						throw new Exception( this.Message );
					}
					// The reply's data subtree is decoded with the same password-derived key used
					// on the request side.
					if( CMode.equals( "AES16" ) ){
						try{
							xc = new TXMLCIPHER();
							xc.DecodeNode( xn1, en, SessionData.Pwd + XMLDefaultCipher, 1 );
						}finally{}
					}
					xn = xn1.GetChildNode( "Key", "", true, true, false );
					if( xn == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing Key";
						throw new Exception( this.Message );
					}
					// Stored for later requests; SendRequest and PreprocSoapMsg use it when
					// encoding is on.
					_key = xn.GetValueString();
					xn = xn1.GetChildNode( "SessionURL", "", true, true, false );
					if( xn != null )
						SessionData.URL = xn.GetValueString().replace( '\\', '/' );
					xn = xn1.GetChildNode( "SessionServer", "", true, true, false );
					if( xn != null )
						SessionData.Server = xn.GetValueString();
					xn = xn1.GetChildNode( "SessionPort", "", true, true, false );
					if( xn != null )
						SessionData.PORT = xn.GetValueINT();
					this.Message = "Connect to: " + SessionData.Server + ":" + SessionData.PORT;
					this.isLogon = true;
				}catch( Exception e ){
					if( errorState == 0 ){
						errorState = UNEXPECTED;
						this.Message = "unexpected request";
					}
					Result = false;
				} finally{
					ExitProcessSoapMsg();
				}
			}
		} finally {};
		return( Result );
	}
	
	/**
	 * Posts an empty body to the given full URL without building a request tree, then validates
	 * the reply much like the other overload. The difference is that Header/Request/ID is only
	 * required to exist, not to match ReqID, and the first "Data" node is used without matching
	 * its ID. On success it also stores _key and the session target.
	 */
	public boolean DoLogonToServer( String szlogonURL ){
		StringBuilder 	SoapMsg;
		int rc;
		boolean Result = true;
		TXMLNODE xn,xn1;
		TXMLCIPHER xc;
		
		this.Message = "";
		this.errorState = 0;
		this.isLogon = false;

		try {
			SoapMsg = new StringBuilder();
			try{
				SoapMsg.setLength( 0 );
				// The empty string is the entire request body sent to szlogonURL.
				rc = HttpRequest( szlogonURL, Httpsystem.POST, "", SoapMsg );
				
				if( rc != 0 ){
					errorState = rc;
					this.Message = "error request: " + String.valueOf(rc);
					throw new Exception( this.Message );
				}
			}catch( Exception e ){
				if( errorState == 0 ){
					errorState = UNEXPECTED;
					this.Message = "unexpected request";
				}
				Result = false;
			}finally{
				ExitProcessSoapReq();
			}
			if( Result ){
				try {
					InitProcessSoapMsg();
					ReadSoapMsg( SoapMsg.toString() );
					SoapMsg.setLength( 0 );
					try{
						PreprocSoapMsg( false );
					}catch( Exception e ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: general error";
						throw new Exception( this.Message );
					}
					xn = ResponseRequest.GetChildNode( "TYPE", "", true, true, false );
					if( xn == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing request type";
						throw new Exception( this.Message );
					}
					rc = xn.GetValueINT();
					if( rc != 1 ){
						xn = ResponseRequest.GetChildNode( "error", "", true, true, false );
						if( xn != null )
							this.Message = xn.GetValueString();
						else
							this.Message = "???";
						errorState = ERRORCODE;
						this.Message = "login not possible: " + this.Message; 
						throw new Exception( this.Message );
					}
					xn = ResponseRequest.GetChildNode( "ID", "", true, true, false );
					if( xn == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing request ID";
						throw new Exception( this.Message );
					}
					ResponseData = ResponseBody.GetChildNode( "Data", "", true, true, false );
					if( ResponseData == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing data section";
						throw new Exception( this.Message );
					}
					xn = ResponseData.GetChildNode( "ResultCode", "", true, true, false );
					if( xn == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing resultCode";
						throw new Exception( this.Message );
					}
					if( xn.GetValueINT() != 1 ){
						xn = ResponseData.GetChildNode( "ResultText", "", true, true, false );
						if( xn != null )
							this.Message = xn.GetValueString();
						else
							this.Message = "???";
						errorState = ERRORCODE;
						this.Message = "login not possible: " + this.Message; 
						throw new Exception( this.Message );
					}
					xn1 = ResponseData.GetChildNode( "data", "", true, true, false );
					if( xn1 == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing data section";
						throw new Exception( this.Message );
					}
					// Decoding still uses SessionData.Pwd, so the profile password must be set
					// even though it is not sent here.
					if( CMode.equals( "AES16" ) ){
						try{
							xc = new TXMLCIPHER();
							xc.DecodeNode( xn1, en, SessionData.Pwd + XMLDefaultCipher, 1 );
						}finally{}
					}
					xn = xn1.GetChildNode( "Key", "", true, true, false );
					if( xn == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing Key";
						throw new Exception( this.Message );
					}
					_key = xn.GetValueString();
					xn = xn1.GetChildNode( "SessionURL", "", true, true, false );
					if( xn != null )
						SessionData.URL = xn.GetValueString().replace( '\\', '/' );
					xn = xn1.GetChildNode( "SessionServer", "", true, true, false );
					if( xn != null )
						SessionData.Server = xn.GetValueString();
					xn = xn1.GetChildNode( "SessionPort", "", true, true, false );
					if( xn != null )
						SessionData.PORT = xn.GetValueINT();
					this.Message = "Connect to: " + SessionData.Server + ":" + SessionData.PORT;
					this.isLogon = true;
				}catch( Exception e ){
					if( errorState == 0 ){
						errorState = UNEXPECTED;
						this.Message = "unexpected request";
					}
					Result = false;
				} finally{
					ExitProcessSoapMsg();
				}
			}
		} finally {};
		return( Result );
	}
	
	
	/**
	 * Sends a Logout command and checks only the reply's TYPE and ID; no Data section is examined.
	 * isLogon is cleared only when sending succeeded; if the send fails, isLogon keeps its earlier
	 * value.
	 */
	public boolean DoLogout(){
		StringBuilder 	SoapMsg;
		int rc;
		boolean Result = true;
		TXMLNODE xn;
		
		this.Message = "";
		this.errorState = 0;

		try {
			SoapMsg = new StringBuilder();
			try{
				InitProcessSoapReq();
				PrepareRequest();
				AddRequest();
				xn = RequestRequest.AppendChild();
				xn.Name = "CMD";
				xn.SetValueString( "Logout" );
				// The body is encoded with the session key whenever CMode is not "NONE";
				// PreprocSoapMsg below decodes the reply under the same rule.
				rc = SendRequest( SoapMsg, !CMode.equals( "NONE" ) );
				if( rc != 0 ){
					errorState = rc;
					this.Message = "error request: " + String.valueOf(rc);
					throw new Exception( this.Message );
				}
			}catch( Exception e ){
				if( errorState == 0 ){
					errorState = UNEXPECTED;
					this.Message = "unexpected request";
				}
				Result = false;
			}finally{
				ExitProcessSoapReq();
			}
			if( Result ){
				try {
					InitProcessSoapMsg();
					ReadSoapMsg( SoapMsg.toString() );
					SoapMsg.setLength( 0 );
					try{
						PreprocSoapMsg( !CMode.equals( "NONE" ) );
					}catch( Exception e ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: general error";
						throw new Exception( this.Message );
					}
					xn = ResponseRequest.GetChildNode( "TYPE", "", true, true, false );
					if( xn == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing request type";
						throw new Exception( this.Message );
					}
					rc = xn.GetValueINT();
					if( rc != 1 ){
						xn = ResponseRequest.GetChildNode( "error", "", true, true, false );
						if( xn != null )
							this.Message = xn.GetValueString();
						else
							this.Message = "???";
						errorState = ERRORCODE;
						this.Message = "logout not possible: " + this.Message; 
						throw new Exception( this.Message );
					}
					xn = ResponseRequest.GetChildNode( "ID", "", true, true, false );
					if( xn == null ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: missing request ID";
						throw new Exception( this.Message );
					}
					// The reply must echo the ReqID assigned by AddRequest for this logout.
					if( xn.GetValueINT() != ReqID ){
						errorState = INVALID_SRV_RESPONSE;
						this.Message = "invalid response: request ID mismatch";
						throw new Exception( this.Message );
					}
				}catch( Exception e ){
					if( errorState == 0 ){
						errorState = UNEXPECTED;
						this.Message = "unexpected request";
					}
					Result = false;
				} finally{
					ExitProcessSoapMsg();
				}
				// the session counts as closed once the logout request was sent
				this.isLogon = false;
			}
		} finally {};
		return( Result );
	}

	//
	// Konstanten
	//
	static final byte GET  = 0;
	/**
	 * POST is passed as the method argument in every HttpRequest call.
	 */
	static final byte POST = 1;

	//
	// Protected-Members
	//
	protected TXMLNODE		Request;
	/**
	 * These pointers into the request and response trees are set by PrepareRequest, AddRequest,
	 * PreprocSoapMsg and LockupForData. They are meaningful only between the matching Init and
	 * Exit calls, and afterwards they still point into cleared trees.
	 */
	protected TXMLNODE		RequestRequest;
	protected TXMLNODE		RequestData;
	protected TXMLNODE		Response;
	protected TXMLNODE		RequestBody;
	protected TXMLNODE		RequestHeader;
	protected TXMLNODE		ResponseBody;
	protected TXMLNODE		ResponseData;
	protected TXMLNODE		ResponseEnv;
	protected TXMLNODE		ResponseHeader;
	protected TXMLNODE		ResponseRequest;
	/**
	 * The session key from the last successful logon, reset to "" by _Init.
	 */
	private String			_key;
	/**
	 * Rises with every AddRequest and is not reset by _Init, so IDs keep increasing over the
	 * object's life and would wrap to negative after 2147483647.
	 */
	protected int			ReqID;
}
