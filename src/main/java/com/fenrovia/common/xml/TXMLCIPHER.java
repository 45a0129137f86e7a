/*
 * Encrypts the content of an XML node in place and restores it again. EncodeNode serializes the
 * node's subtree to text with TXMLWRITER and passes that text through the given Encryption with
 * the key. It then drops the children and stores the cipher text either in the node's own _Value
 * or in an EncryptedData/CipherData child pair, depending on mode. DecodeNode reads the cipher
 * text from the same place for the same mode, decodes it and parses the plain text back into
 * children with TXMLREADER. Both calls must use the same Encryption, key and mode.
 */
package com.fenrovia.common.xml;

import com.fenrovia.common.convert.Encryption;

public class TXMLCIPHER
{

    static final int BUFFERSIZE=256;

    public void EncodeNode(TXMLNODE xn, Encryption en, String key, int mode)
    {
        StringBuilder in;
        try
        {
            in=new StringBuilder(BUFFERSIZE);
            TXMLWRITER xw=new TXMLWRITER();
            xw.WriteHeader=false;
            xw.IgnoreFirst=true;
            xw.WriteDocumentString(xn,in);
        }
        catch (Exception e)
        {
            // Any failure while serializing leaves in null, so the node is not changed and no
            // error is reported to the caller.
            in=null;
        }
        if (in!=null)
        {
            StringBuilder out=new StringBuilder(BUFFERSIZE);
            // The cipher text is taken from out after this call.
            en.Encode(out,in.toString(),key);
            // Only the children are dropped: attributes stay, and in mode 1 the existing _Value of
            // xn also stays.
            xn.ClearChilds();
            switch (mode)
            {
                default:
                    xn._Value=out.toString();
                    break;
                // mode 1: wrap the cipher text in EncryptedData/CipherData
                case 1:
                    TXMLNODE encryptedData=xn.AppendChild();
                    encryptedData.Name="EncryptedData";
                    TXMLNODE cipherData=encryptedData.AppendChild();
                    cipherData.Name="CipherData";
                    cipherData._Value=out.toString();
                    break;
            }
        }
    }

    /**
     * Restores content written by EncodeNode. Mode 1 reads the EncryptedData/CipherData children,
     * or falls back to _Value if there is no EncryptedData child. Returns false when the content
     * does not decode (wrong key or broken cipher text); the node then keeps its content.
     */
    public boolean DecodeNode(TXMLNODE xn, Encryption en, String key, int mode)
    {
        // xn is handed to the reader as its target, so its name, namespace, parent link and index
        // are saved here. They are written back on both the success and failure paths, so xn keeps
        // its name and place in the tree whatever the reader sets.
        String TmpName=xn.Name;
        String TmpNameSpace=xn.NameSpace;
        TXMLNODE TmpParent=xn.parent;
        int TmpIndex=xn.index;
        try
        {
            String TmpValue;
            switch (mode)
            {
                default:
                    TmpValue=xn._Value;
                    break;
                case 1:
                    TmpValue=xn._Value;
                    TXMLNODE encryptedData=xn.GetChildNode("EncryptedData","",true,true,false);
                    if (encryptedData!=null)
                    {
                        TXMLNODE cipherData=encryptedData.GetChildNode("CipherData","",true,true,false);
                        // An EncryptedData child without a CipherData child makes the call return
                        // false.
                        if (cipherData!=null) TmpValue=cipherData._Value; else throw new Exception("missing section CipherData in EncryptedData");
                    }
                    break;
            }
            StringBuilder out=new StringBuilder(BUFFERSIZE);
            if (!en.Decode(out,TmpValue,key)) throw new Exception("cannot decode");
            xn.ClearChilds();
            xn._Value="";
            TXMLREADER xr=new TXMLREADER();
            // The decoded text is wrapped in an r element so that several sibling elements parse
            // as one document; restoring Name afterwards replaces r.
            xr.DoProcessFromString("<r>"+out.toString()+"</r>",xn);
        }
        catch (Exception e)
        {
            xn.Name=TmpName;
            xn.NameSpace=TmpNameSpace;
            xn.parent=TmpParent;
            xn.index=TmpIndex;
            return false;
        }
        // _Value is emptied so that only the parsed children hold the content.
        xn._Value="";
        xn.Name=TmpName;
        xn.NameSpace=TmpNameSpace;
        xn.parent=TmpParent;
        xn.index=TmpIndex;
        return true;
    }

}
