/*
 * Builds SOAP-style XML envelopes as TXMLNODE trees, posts them over HTTP and checks the XML
 * reply, in order to log on to and log out from a server session. A logon sends the user, cipher
 * settings and password. It then reads a session key into _key and may replace the server, URL and
 * port that SetProfilData stored. DoLogout later encodes the request body and decodes the reply
 * body with that key when CMode is not "NONE". Each exchange builds the request tree between
 * InitProcessSoapReq and ExitProcessSoapReq, and parses the reply between InitProcessSoapMsg and
 * ExitProcessSoapMsg. The outcome goes into errorState and Message. SetProfilData and SetCodeType
 * are meant to run before a logon, and a logon before DoLogout.
 */
package com.fenrovia.common.convert;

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

public class Httpsystem
{
  static final byte GET = 0;
  static final byte POST = 1;

  /**
   * Negative codes used in place of an HTTP result; SendRequest returns ERROR_TransformXMLToString
   * when the request tree cannot be written to text.
   */
  protected static final int ERROR_TransformStringToXML = -1000;
  protected static final int ERROR_TransformXMLToString = -1001;
  protected static final int ERROR_ConvertWideToChar = -1003;
  protected static final int ERROR_SaveDiaryData = -1010;

  /**
   * Codes stored in errorState by the logon and logout methods: INVALID_SRV_RESPONSE for a
   * malformed reply, UNEXPECTED when an exception arrives while errorState is still 0, ERRORCODE
   * when the server reports a TYPE or ResultCode other than 1.
   */
  public final static int INVALID_SRV_RESPONSE = -55101;
  public final static int UNEXPECTED = -55102;
  public final static int ERRORCODE = -55103;

  public class TSessionData
  {
    public String Server;
    public String URL;
    public int PORT;
    public String User;
    public String Pwd;
  }

  /**
   * 0 means no error; otherwise it holds a negative code, either one of the constants above or the
   * -1 returned by SendRequest or HttpRequest.
   */
  protected int errorState;
  protected String Message;
  protected TSessionData SessionData;
  public String LOGONTYPE;
  /**
   * Session key read from the Key node of a logon reply; SendRequest and PreprocSoapMsg use it to
   * encode and decode the Body. It stays empty until a logon succeeds.
   */
  private String _key;
  private Encryption en;
  /**
   * Reset to false at the start of each logon and set to true only after every check of the logon
   * reply has passed.
   */
  private Boolean isLogon;
  /**
   * Sent to the server in the logon request; CMode "AES16" makes logon encode its password group,
   * and any CMode other than "NONE" makes DoLogout encode and decode bodies.
   */
  protected String CodeType;
  protected String CMode;
  protected String PaddingType;
  protected TXMLNODE Response;
  protected TXMLNODE Request;
  /**
   * Shortcuts into the current request tree, set by PrepareRequest and AddRequest; they only point
   * at a live tree between InitProcessSoapReq and ExitProcessSoapReq.
   */
  protected TXMLNODE RequestHeader;
  protected TXMLNODE RequestBody;
  protected TXMLNODE RequestRequest;
  protected TXMLNODE RequestData;
  /**
   * Shortcuts into the parsed reply, set by PreprocSoapMsg and LockupForData or by the URL-based
   * logon directly.
   */
  protected TXMLNODE ResponseEnv;
  protected TXMLNODE ResponseHeader;
  protected TXMLNODE ResponseBody;
  protected TXMLNODE ResponseRequest;
  protected TXMLNODE ResponseData;
  protected String XMLHeaderVersion;
  protected String XMLDocumentType;
  protected String XMLSoapNS;
  protected String XMLSoapHeaderNSV;
  protected String XMLDefaultCipher;
  /**
   * Starts at 0 and is never reset by _Init, so the first AddRequest sends ID 1, the next sends ID
   * 2, and so on across logon and logout.
   */
  protected int ReqID;
    
  public Httpsystem(Encryption _en)
  {
    // en is handed to TXMLCIPHER for every encode and decode; SessionData must exist before _Init
    // because _Init writes its fields.
    en = _en;
    SessionData = new TSessionData();
    _Init();
  }

  /**
   * Puts the connection, key, login flag and XML defaults back to their starting values; ReqID is
   * left alone.
   */
  protected void _Init()
  {
    errorState = 0;
    Message = "";
    _key = "";
    SessionData.User = "";
    SessionData.Pwd = "";
    SessionData.Server = "";
    SessionData.URL = "";
    SessionData.PORT = 0;

    XMLHeaderVersion = "DISCO_V1";
    XMLDocumentType = "DDIARY 1.0";
    XMLDefaultCipher = "DIARYOFFLINE";
    XMLSoapNS = "disco";
    XMLSoapHeaderNSV = "http://www.w3.org/2003/05/soap-envelope/encoding/none";
    LOGONTYPE = "DIARYOFFLINE";
    isLogon = false;
    CodeType = "NONE";
    CMode = "NONE";
    PaddingType = "";
  }

  public Boolean isLoggedOn()
  {
    return (isLogon);
  }

  public int GetErrorState ()
  {
    return errorState;
  }

  public String GetMessage ()
  {
    return (Message); 
  }

  public void ClrMessage()
  {
    Message = "";
  }

  public void SetProfilData (String szSessionUser, String szSessionPwd, String szSessionServer, String szSessionURL, int iSessionPORT)
  {
    SessionData.User = szSessionUser;
    SessionData.Pwd = szSessionPwd;
    SessionData.Server = szSessionServer;
    SessionData.URL = szSessionURL;
    SessionData.PORT = iSessionPORT;
  }

  public TSessionData GetProfilData()
  {
    return (SessionData);
  }

  public void SetCodeType (String szCodeType, String szCMode, String szPaddingType)
  {
    CodeType = szCodeType;
    CMode = szCMode;
    PaddingType = szPaddingType;
  }

  public void SetXMLDefaults (String szXMLHeaderVersion, String szXMLDocumentType,
                             String szXMLSoapNS, String szXMLSoapHeaderNSV, String szXMLCipher)
  {
    // empty values keep the current defaults
    if (!"".equals(szXMLHeaderVersion))
      XMLHeaderVersion = szXMLHeaderVersion;
    if (!"".equals(szXMLDocumentType))
      XMLDocumentType = szXMLDocumentType;
    if (!"".equals(szXMLSoapNS))
      XMLSoapNS = szXMLSoapNS;
    if (!"".equals(szXMLSoapHeaderNSV))
      XMLSoapHeaderNSV = szXMLSoapHeaderNSV;
    if (!"".equals(szXMLCipher))
      XMLDefaultCipher = szXMLCipher;
  }

  public void SetLOGONTYPE(String szLOGONTYPE)
  {
    LOGONTYPE = szLOGONTYPE;
  }

  public void Close()
  {
    SessionData = null;
  }
    
  /**
   * Writes data as UTF-8 to the connection and appends the reply to Response, decoded as UTF-8.
   * Returns 0 on success and -1 on a SecurityException or any IOException, which includes a
   * malformed URL. Response is appended to, not cleared.
   */
  private int HttpRequest(String szFullURL,
                         byte method,
                         String data,
                         StringBuffer Response)
  {
          OutputStream oStream = null;
          InputStream iStream = null;
      
          int rc = -1;
          try {
            URL url = new URL(szFullURL);
            URLConnection urlConn = url.openConnection();

            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Cache-Control", "no-cache");
      
            // setDoOutput(true) means an HTTP connection sends this write as a POST body; an empty
            // data string writes zero bytes.
            oStream = urlConn.getOutputStream();
            oStream.write(data.getBytes("UTF8"));
            oStream.flush();
            if (oStream != null)
              oStream.close();
            oStream = null;
      
            iStream = urlConn.getInputStream();
            // getContentLength returns -1 when the length is unknown, so only an explicit length
            // of zero skips the read.
            if (urlConn.getContentLength() != 0)
            {
              InputStreamReader reader = new InputStreamReader(iStream, "UTF8");
              for(;;)
              {
                // Reads one char at a time until the reader reports end of stream with -1.
                int b = reader.read();
                if (b == -1)
                  break;
                Response.append((char)b);
              }
            }
            if (iStream != null)
              iStream.close();
            iStream = null;

            // Reached only when both the write and the full read completed.
            rc = 0;
          } catch(SecurityException se){
          } catch (java.io.IOException ie){
          } finally {
            // Closes streams that an exception left open; after a normal close each stream is set
            // to null, so it is not closed twice.
            if (oStream != null)
              try {
                oStream.close();
              } catch (IOException e) {}
            if (iStream != null)
              try {
                iStream.close();
              } catch (IOException e) {}
          }

          return (rc);
    }

    private int HttpRequest(String szServer,
                            String szURL,
                            int Port,
                            byte method,
                            String data,
                            StringBuffer Response)
    {
          OutputStream oStream = null;
          InputStream iStream = null;
      
          int rc = -1;
          try {
            URL url = new URL("http://" + szServer + ":" + Port + szURL);
            URLConnection urlConn = url.openConnection();

            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Cache-Control", "no-cache");
      
            oStream = urlConn.getOutputStream();
            oStream.write(data.getBytes("UTF8"));
            oStream.flush();
            if (oStream != null)
              oStream.close();
            oStream = null;
      
            iStream = urlConn.getInputStream();
            if (urlConn.getContentLength() != 0)
            {
              InputStreamReader reader = new InputStreamReader(iStream, "UTF8");
              for(;;)
              {
                int b = reader.read();
                if (b == -1)
                  break;
                Response.append((char)b);
              }
            }
            if (iStream != null)
              iStream.close();
            iStream = null;

            rc = 0;
          } catch(SecurityException se){
          } catch (java.io.IOException ie){
          } finally {
            if (oStream != null)
              try {
                oStream.close();
              } catch (IOException e) {}
            if (iStream != null)
              try {
                iStream.close();
              } catch (IOException e) {}
          }

          return (rc);
    }

    /**
     * Fresh empty request tree; it must exist before PrepareRequest fills it.
     */
    protected void InitProcessSoapReq()
    {
      Request = new TXMLNODE();
    }

    /**
     * The null check makes a call without a matching InitProcessSoapReq harmless, as in the
     * URL-based logon.
     */
    protected void ExitProcessSoapReq()
    {
      if (Request != null)
      {
        Request.Clear();
        Request.Close();
        Request = null;
      }
    }

    protected void InitProcessSoapMsg()
    {
      Response = new TXMLNODE();
    }
  
    protected void ExitProcessSoapMsg()
    {
      if (Response != null)
      {
        Response.Clear();
        Response.Close();
        Response = null;
      }
    }

    /**
     * Parses the reply text into the Response tree. On a parse error the tree is cleared and
     * closed and the exception is not passed on, so the caller's later checks decide the outcome.
     */
    protected void ReadSoapMsg(String szContent)
    {
      Response.Clear();
      try {
        TXMLREADER xr = new TXMLREADER();
        xr.DoProcessFromString(szContent, Response);
      } catch (Exception ex) {
        Response.Clear();
        Response.Close();
      }
    }

    /**
     * Treats the parsed root as the envelope and finds Header, Body and Header/Request. Callers
     * wrap this call and report any exception from it as INVALID_SRV_RESPONSE. When DecodeBody is
     * true, the Body is decoded in place with _key, so the lookups that follow see plain nodes.
     */
    protected void PreprocSoapMsg(boolean DecodeBody)
    {
      ResponseEnv = Response;
      ResponseHeader = ResponseEnv.GetChildNode("Header","", true,true,false);
      ResponseBody = ResponseEnv.GetChildNode("Body","", true,true,false);
      ResponseRequest = ResponseHeader.GetChildNode("Request","", true,true,false);
      if (DecodeBody)
      {
        TXMLCIPHER xc = new TXMLCIPHER();
        xc.DecodeNode (ResponseBody, en, _key, 1);
      }
    }
  
    /**
     * Walks the Data siblings inside Body and stops at the first whose ID attribute equals ID;
     * with Data nodes of ID 3 and 5 and ID 5 wanted, the first is skipped. If none matches, the
     * loop ends with ResponseData null, and an exception also leaves it null.
     */
    protected void LockupForData(int ID)
    {
      try
      {
        int[] _ID = new int[1];
        ResponseData = ResponseBody.GetChildNode("Data","", true,true,false);
        while (ResponseData != null)
        {
          // _ID is a one-element out parameter filled by GetAttributeDWORD; nodes for which it
          // returns false are skipped.
          if (ResponseData.GetAttributeDWORD("ID", "", true, false, _ID))
          {
            if (_ID[0] == ID)
              break;
          }
          ResponseData = ResponseData.GetNextNode(true, true, false);
        }
      }
      catch (Exception e)
      {
        ResponseData = null;
      }
    }

    /**
     * Gives the Request root the name Envelope in namespace XMLSoapNS, declares that namespace
     * through an xmlns attribute valued XMLSoapHeaderNSV, and appends Header and then Body.
     */
    protected void PrepareRequest()
    {
      Request.NameSpace = XMLSoapNS;
      Request.Name = "Envelope";
      Request.AddAttribute(XMLSoapNS, "xmlns", XMLSoapHeaderNSV);
      RequestHeader = Request.AppendChild();
      RequestHeader.NameSpace = XMLSoapNS;
      RequestHeader.Name = "Header";
      RequestBody = Request.AppendChild();
      RequestBody.NameSpace = XMLSoapNS;
      RequestBody.Name = "Body";
    }

    /**
     * Adds Header/Request holding ID and Type 0, plus Body/DATA carrying the same ID as an
     * attribute, so the reply can be matched by ID. It must follow PrepareRequest, which sets
     * RequestHeader and RequestBody. Callers then append CMD to RequestRequest and their payload
     * to RequestData.
     */
    protected void AddRequest()
    {
      TXMLNODE xn;
      
  	   RequestRequest = RequestHeader.AppendChild();
  	   RequestRequest.Name = "Request";
  	   xn = RequestRequest.AppendChild();
  	   xn.Name = "ID";
  	   ReqID++;
  	   xn.SetValueINT(ReqID);
  	   xn = RequestRequest.AppendChild();
  	   xn.Name = "Type";
  	   xn.SetValueINT(0);
  	   RequestData = RequestBody.AppendChild();
  	   RequestData.Name = "DATA";
  	   RequestData.AddAttribute("ID","", Integer.toString(ReqID));
    }

    /**
     * Encodes the Body in place when asked, writes the whole Request tree with an XML header into
     * text, and posts it to the stored session target. Returns 0 on success, -1 on encode or HTTP
     * failure, and ERROR_TransformXMLToString when writing fails. Encoding has to happen before
     * writing, or the plain body would be sent.
     */
    protected int SendRequest(StringBuffer Response, boolean EncodeBody)
    {
      StringBuffer SoapMsg;
      try
      {
        SoapMsg = new StringBuffer();
        if (EncodeBody)
        {
          TXMLCIPHER xc = new TXMLCIPHER();
          xc.EncodeNode (RequestBody, en, _key, 0);
        }
          
        // HttpRequest only appends, so clearing here keeps the caller's buffer from mixing old and
        // new replies.
        Response.setLength(0);
      }
      catch(Exception ex)
      {
        return -1;
      }

      try
      {
        TXMLWRITER xw = new TXMLWRITER();
        xw.WriteHeader = true;
        xw.WriteDocumentString (Request, SoapMsg);
      }
      catch(Exception ex)
      {
        return ERROR_TransformXMLToString;
      }

      try
      {
        return HttpRequest (SessionData.Server,SessionData.URL,SessionData.PORT, POST, SoapMsg.toString(), Response);
      }
      catch(Exception ex)
      {
      }
      return -1;
    }

  /** Logon to server */
  public boolean DoLogonToServer()
  {
    boolean Result = true;
    Message = "";
    errorState = 0;
    isLogon = false;
    int rc;
    StringBuffer SoapMsg = null;
    TXMLNODE xn,xn1;
    
      SoapMsg = new StringBuffer();
      
        try
        {
          InitProcessSoapReq();
          try
          {
            PrepareRequest();
            AddRequest();
            xn = RequestRequest.AppendChild();
            xn.Name = "CMD";
            xn.SetValueString("Logon");
        		
            xn = RequestData.AppendChild();
            xn.Name = "Username";
            xn.SetValueString(SessionData.User);
            xn = RequestData.AppendChild();
            xn.Name = "CodeType";
            xn.SetValueString(CodeType);
            xn = RequestData.AppendChild();
            xn.Name = "CMode";
            xn.SetValueString(CMode);
            xn = RequestData.AppendChild();
            xn.Name = "Padding";
            xn.SetValueString(PaddingType);
            // Password and logon type sit in their own "data" group, so in AES16 mode that group
            // alone is encoded.
            xn1 = RequestData.AppendChild();
            xn1.Name = "data";
            xn = xn1.AppendChild();
            xn.Name = "Password";
            xn.SetValueString(SessionData.Pwd);
          	xn = xn1.AppendChild();
            xn.Name = "LogonType";
            xn.SetValueString(LOGONTYPE);

            if (CMode.equals("AES16"))
            {
              TXMLCIPHER xc = new TXMLCIPHER();
              // No session key exists yet, so the key is the password followed by
              // XMLDefaultCipher; for Pwd "abc" and the default cipher name this is
              // "abcDIARYOFFLINE". The reply's data group is decoded with the same string.
              xc.EncodeNode (xn1, en, SessionData.Pwd+XMLDefaultCipher, 0);
            }

            // The Body is not encoded with _key here, because _key is only learned from this
            // reply.
            rc = SendRequest (SoapMsg, false);
            if (rc != 0)
            {
              errorState = rc;
              Message = "error request: "+rc;
              // errorState is already set, so the catch below keeps this code rather than
              // replacing it with UNEXPECTED.
              throw new Exception(Message);
            }
          }
          finally
          {
            // Runs whether or not sending succeeded, so the request tree is released before the
            // reply is parsed.
            ExitProcessSoapReq();
          }
        }
        catch (Exception ex)
        {
          if (errorState == 0)
          {
            errorState = UNEXPECTED;
            Message = "unexpected request";
          }
          Result = false;
        }
      
        if (Result == true)
        {
          InitProcessSoapMsg();
          try
          {
            ReadSoapMsg (SoapMsg.toString());
            // The reply text is no longer needed once it is parsed into Response.
            SoapMsg.setLength(0);

            try
            {
              PreprocSoapMsg(false);
            }
            catch (Exception ex)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: general error";
              throw new Exception(Message);
            }

            xn = ResponseRequest.GetChildNode("TYPE","", true,true,false);
            if (xn == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing request type";
              throw new Exception(Message);
            }
            
            // A TYPE of 1 means the server accepted the request; any other value is reported as
            // ERRORCODE with the server's error text, or "???" when there is none.
            rc = xn.GetValueINT();
            if (rc != 1)
            {
              if ((xn = ResponseRequest.GetChildNode("error","", true,true,false)) != null)
              {
                Message = xn.GetValueString();
              }
              else
              {
                Message = "???";
              }
              errorState = ERRORCODE;
              Message = "login not possible: " + Message;
              throw new Exception(Message);
            }

        	  xn = ResponseRequest.GetChildNode("ID","", true,true,false);
            if (xn == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing request ID";
              throw new Exception(Message);
            }
            
            // The reply must echo the ReqID that AddRequest just sent; a reply to another request
            // is rejected.
            if (xn.GetValueINT() != ReqID)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: request ID mismatch";
              throw new Exception(Message);
            }

            // Picks the Body Data section whose ID attribute matches the request.
            LockupForData(ReqID);
            if (ResponseData == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing data section";
              throw new Exception(Message);
            }

            xn = ResponseData.GetChildNode("ResultCode","", true,true,false);
            if (xn == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing resultCode";
              // Message and errorState are set before this throw, so the catch reports them even
              // though the exception carries no text.
              throw new Exception();
            }
            if (xn.GetValueINT() != 1)
            {
              if ((xn = ResponseData.GetChildNode("ResultText","", true,true,false)) != null)
                Message = xn.GetValueString();
              else
                Message = "???";
              errorState = ERRORCODE;
              Message = "login not possible: " + Message;
              throw new Exception(Message);
            }

            xn1 = ResponseData.GetChildNode("data","", true,true,false);
            if (xn1 == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing data section";
              throw new Exception(Message);
            }

            if (CMode.equals("AES16"))
            {
              TXMLCIPHER xc = new TXMLCIPHER();
              xc.DecodeNode (xn1, en, SessionData.Pwd+XMLDefaultCipher, 1);
            }

            xn = xn1.GetChildNode("Key","", true,true,false);
            if (xn == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing Key";
              throw new Exception(Message);
            }

            // Stored for encoding and decoding later request and reply bodies, such as those of
            // DoLogout.
            _key = xn.GetValueString();

            // Each session field is optional, and a missing node keeps the value from
            // SetProfilData; backslashes become slashes, so "\svc\x" turns into "/svc/x".
            if ((xn = xn1.GetChildNode("SessionURL","", true,true,false)) != null)
              SessionData.URL = xn.GetValueString().replace('\\','/');

            if ((xn = xn1.GetChildNode("SessionServer","", true,true,false)) != null)
              SessionData.Server = xn.GetValueString();

            if ((xn = xn1.GetChildNode("SessionPort","", true,true,false)) != null)
              SessionData.PORT = xn.GetValueINT();
            Message = "Connect to: " + SessionData.Server + ":" + SessionData.PORT;
            
            // Set only after the key and session data have been taken over.
            isLogon = true;
          }
          catch (Exception ex)
          {
            // Any exception without a code, such as a NullPointerException from a missing node, is
            // reported as UNEXPECTED.
            if (errorState == 0)
            {
              errorState = UNEXPECTED;
              Message = "unexpected request";
            }
            Result = false;
          }
          finally
          {
            ExitProcessSoapMsg();
          }
        }
      
      return Result;
    }

    /**
     * Posts an empty body to szlogonURL without building an envelope, then checks the reply as the
     * other logon does. It differs in two ways: the request ID is only checked for presence, and
     * the first Data section is taken without matching its ID.
     */
    public boolean DoLogonToServer(final String szlogonURL)
    {
      boolean Result = true;
      Message = "";
      errorState = 0;
      isLogon = false;
      int rc;
      StringBuffer SoapMsg;
      TXMLNODE xn,xn1;
      
        SoapMsg = new StringBuffer();
        
        try
        {
              rc = HttpRequest(szlogonURL, POST, "", SoapMsg);
              if (rc != 0)
              {
                errorState = rc;
                Message = "error request: "+rc;
                throw new Exception(Message);
              }
        }
        catch (Exception ex)
        {
          if (errorState == 0)
          {
            errorState = UNEXPECTED;
            Message = "unexpected request";
          }
          Result = false;
        }
        finally
        {
          // No request tree was created in this method, so this call finds Request null unless one
          // was left in place.
          ExitProcessSoapReq();
        }
        
        if (Result == true)
        {
          InitProcessSoapMsg();
          try
          {
            ReadSoapMsg (SoapMsg.toString());
            SoapMsg.setLength(0);

            try
            {
              PreprocSoapMsg(false);
            }
            catch (Exception ex)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: general error";
              throw new Exception(Message);
            }

            xn = ResponseRequest.GetChildNode("TYPE","", true,true,false);
            if (xn == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing request type";
              throw new Exception(Message);
            }

            rc = xn.GetValueINT();
            if (rc != 1)
            {
              if ((xn = ResponseRequest.GetChildNode("error","", true,true,false)) != null)
                Message = xn.GetValueString();
              else
                Message = "???";
              errorState = ERRORCODE;
              Message = "login not possible: " + Message;
              throw new Exception(Message);
            }

            // only the presence of a request ID is checked here
            if (ResponseRequest.GetChildNode("ID","", true,true,false) == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing request ID";
              throw new Exception(Message);
            }

            // The first Data child is used directly; LockupForData is not called because no
            // request ID was sent.
            ResponseData = ResponseBody.GetChildNode("Data","", true,true,false);
            if (ResponseData == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing data section";
              throw new Exception(Message);
            }
            xn = ResponseData.GetChildNode("ResultCode","", true,true,false);
            if (xn == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing resultCode";
              throw new Exception(Message);
            }
            if (xn.GetValueINT() != 1)
            {
              if ((xn = ResponseData.GetChildNode("ResultText","", true,true,false)) != null)
                Message = xn.GetValueString();
              else
                Message = "???";
              errorState = ERRORCODE;
              Message = "login not possible: " + Message;
              throw new Exception(Message);
            }

            xn1 = ResponseData.GetChildNode("data","", true,true,false);
            if (xn1 == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing data section";
              throw new Exception(Message);
            }

            if (CMode.equals("AES16"))
            {
              TXMLCIPHER xc = new TXMLCIPHER();
              xc.DecodeNode (xn1, en, SessionData.Pwd+XMLDefaultCipher, 1);
            }

            xn = xn1.GetChildNode("Key","", true,true,false);
            if (xn == null)
            {
              errorState = INVALID_SRV_RESPONSE;
              Message = "invalid response: missing Key";
              throw new Exception(Message);
            }

            _key = xn.GetValueString();

            if ((xn = xn1.GetChildNode("SessionURL","", true,true,false)) != null)
              SessionData.URL = xn.GetValueString().replace('\\','/');

            if ((xn = xn1.GetChildNode("SessionServer","", true,true,false)) != null)
              SessionData.Server = xn.GetValueString();

            if ((xn = xn1.GetChildNode("SessionPort","", true,true,false)) != null)
              SessionData.PORT = xn.GetValueINT();
            Message = "Connect to: " + SessionData.Server + ":" + SessionData.PORT;

            isLogon = true;
          }
          catch (Exception ex)
          {
            if (errorState == 0)
            {
              errorState = UNEXPECTED;
              Message = "unexpected request";
            }
            Result = false;
          }
          finally
          {
            ExitProcessSoapMsg();
          }
        }
        
        return Result;
      }

      /** Logout from Server */
    public boolean DoLogout()
    {
        boolean Result = true;
        Message = "";
        errorState = 0;
        TXMLNODE xn;
        int rc;

        StringBuffer SoapMsg;
          SoapMsg = new StringBuffer();

          try
          {
            InitProcessSoapReq();
            try
            {
              PrepareRequest();
              AddRequest();
              xn = RequestRequest.AppendChild();
              xn.Name = "CMD";
              xn.SetValueString("Logout");

              // The encoded Body holds only the DATA node with its ID attribute, since the command
              // itself sits in the Header.
              rc = SendRequest (SoapMsg, (!CMode.equals("NONE")));
              if (rc != 0)
              {
                errorState = rc;
              Message = "error request: "+rc;
                throw new Exception(Message);
              }
            }
            finally
            {
              ExitProcessSoapReq();
            }
          }
          catch (Exception ex)
          {
            if (errorState == 0)
            {
              errorState = UNEXPECTED;
              Message = "unexpected request";
            }
            Result = false;
          }

          // When sending fails this block is skipped, so isLogon keeps its previous value.
          if (Result == true)
          {
            InitProcessSoapMsg();
            try
            {
              ReadSoapMsg(SoapMsg.toString());
              SoapMsg.setLength(0);

              try
              {
          	    // Decodes the reply body with _key under the same CMode condition used to encode
          	    // the request.
          	    PreprocSoapMsg (!CMode.equals("NONE"));
              }
              catch (Exception ex)
              {
                errorState = INVALID_SRV_RESPONSE;
                Message = "invalid response: general error";
                throw new Exception(Message);
              }
              
              xn = ResponseRequest.GetChildNode("TYPE","", true,true,false);
              if (xn == null)
              {
                errorState = INVALID_SRV_RESPONSE;
                Message = "invalid response: missing request type";
                throw new Exception(Message);
              }
              rc = xn.GetValueINT();
              if (rc != 1)
              {
                if ((xn = ResponseRequest.GetChildNode("error","", true,true,false)) != null)
                  Message = xn.GetValueString();
                else
                  Message = "???";
                errorState = ERRORCODE;
                Message = "logout not possible: " + Message;
                throw new Exception(Message);
              }

              xn = ResponseRequest.GetChildNode("ID","", true,true,false);
              if (xn == null)
              {
                errorState = INVALID_SRV_RESPONSE;
                Message = "invalid response: missing request ID";
                throw new Exception(Message);
              }
              // Matches the echoed ID against the ReqID sent with this logout, which AddRequest
              // raised by one.
              if (xn.GetValueINT() != ReqID)
              {
                errorState = INVALID_SRV_RESPONSE;
                Message = "invalid response: request ID mismatch";
                throw new Exception(Message);
              }
            }
            catch (Exception ex)
            {
              if (errorState == 0)
              {
                errorState = UNEXPECTED;
                Message = "unexpected request";
              }
              Result = false;
            }
            finally
            {
              ExitProcessSoapMsg();
            }
            // the session counts as closed once the logout request was sent
            isLogon = false;
          }

        return Result;
    }
    
}
