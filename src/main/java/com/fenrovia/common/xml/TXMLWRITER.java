/*
 * Writes a TXMLNODE tree as XML text into a StringBuilder or a StringBuffer, with a matching set
 * of overloads for each. WriteDocumentString stores the root and optionally writes an XML
 * declaration. ProcessNode then walks the tree depth-first, writing each node's start tag,
 * attributes and text, then its children, then its end tag. Names, values and text are appended as
 * they are, and PInfo entries are not written.
 */
package com.fenrovia.common.xml;

public class TXMLWRITER {
  /**
   * Set by each WriteDocumentString call and used to recognise the root for IgnoreFirst, so one
   * instance cannot write two documents at the same time.
   */
  private TXMLNODE _Root;
  
  /**
   * The declaration names ISO-8859-1, but the output is a Java string, so the real encoding
   * depends on how the caller stores it.
   */
  public boolean WriteHeader=true;
  /**
   * When true, the root's start and end tags are left out, and so is its text, leaving only its
   * children; with several children the output has more than one top-level element.
   */
  public boolean IgnoreFirst=false;

  /**
   * Every node gets its own end tag, even a childless one, so an empty b is written as "<b></b>".
   */
  private void ProcessNode(TXMLNODE Node, StringBuilder Target) {
    
    if (Node==null) return;
    
    if ((Node!=_Root) || (!IgnoreFirst)) { 
      OpenNode(Node,Target);
    }  
    
    if (Node.Childs.size()>0) {      
      for (int i=0;i<Node.Childs.size();i++) {
        ProcessNode(Node.Childs.elementAt(i),Target);
      }      
    }  

    if ((Node!=_Root) || (!IgnoreFirst)) { 
      CloseNode(Node,Target);
    }
  }

  private void ProcessNode(TXMLNODE Node, StringBuffer Target) {
    
    if (Node==null) return;
    
    if ((Node!=_Root) || (!IgnoreFirst)) { 
      OpenNode(Node,Target);
    }  
    
    if (Node.Childs.size()>0) {      
      for (int i=0;i<Node.Childs.size();i++) {
        ProcessNode(Node.Childs.elementAt(i),Target);
      }      
    }  

    if ((Node!=_Root) || (!IgnoreFirst)) { 
      CloseNode(Node,Target);
    }
  }
  
  /**
   * Attribute values are wrapped in single quotes and copied as they are. The node's text is
   * written right after the start tag, ahead of all its children.
   */
  private void OpenNode(TXMLNODE Node, StringBuilder Target) {
    int j;
    
    WriteFile("<",Target); 
    
    if (Node.NameSpace.length()>0) {
      WriteFile(Node.NameSpace,Target); 
      WriteFile(":",Target);    
    }
    
    WriteFile(Node.Name,Target);   
    
    for (j=0;j<Node.Attribute.size();j++) {
      WriteFile(" ",Target);   
      if (Node.Attribute.elementAt(j).NameSpace.length()>0) {
        WriteFile(Node.Attribute.elementAt(j).NameSpace,Target); 
        WriteFile(":",Target);    
      }
      WriteFile(Node.Attribute.elementAt(j).Name,Target);   
      WriteFile("='",Target);
      WriteFile(Node.Attribute.elementAt(j).Value,Target);
      WriteFile("'",Target);
               
    }  
    
    WriteFile(">",Target); 
    WriteFile(Node._Value,Target);
    
  }
  
  /**
   * Produces the same output as the StringBuilder overload, for StringBuffer targets.
   */
  private void OpenNode(TXMLNODE Node, StringBuffer Target) {
    int j;
    
    WriteFile("<",Target); 
    
    if (Node.NameSpace.length()>0) {
      WriteFile(Node.NameSpace,Target); 
      WriteFile(":",Target);    
    }
    
    WriteFile(Node.Name,Target);   
    
    for (j=0;j<Node.Attribute.size();j++) {
      WriteFile(" ",Target);   
      if (Node.Attribute.elementAt(j).NameSpace.length()>0) {
        WriteFile(Node.Attribute.elementAt(j).NameSpace,Target); 
        WriteFile(":",Target);    
      }
      WriteFile(Node.Attribute.elementAt(j).Name,Target);   
      WriteFile("='",Target);
      WriteFile(Node.Attribute.elementAt(j).Value,Target);
      WriteFile("'",Target);
               
    }  
    
    WriteFile(">",Target); 
    WriteFile(Node._Value,Target);
    
  }
  
  private void CloseNode(TXMLNODE Node, StringBuffer Target){
    WriteFile("</",Target); 
    
    if (Node.NameSpace.length()>0) {
      WriteFile(Node.NameSpace,Target); 
      WriteFile(":",Target);    
    }
    
    WriteFile(Node.Name,Target);   
    
    WriteFile(">",Target);
  }

  private void CloseNode(TXMLNODE Node, StringBuilder Target){
    WriteFile("</",Target); 
    
    if (Node.NameSpace.length()>0) {
      WriteFile(Node.NameSpace,Target); 
      WriteFile(":",Target);    
    }
    
    WriteFile(Node.Name,Target);   
    
    WriteFile(">",Target);
  }
  
  
  private void WriteFile(String Value,StringBuilder Target) {
    Target.append(Value);    
  }
  
  private void WriteFile(String Value,StringBuffer Target) {
    Target.append(Value);    
  }
  
  /**
   * Appends after any content already in Value. _Root must be set before ProcessNode runs so that
   * the IgnoreFirst check sees the right node.
   */
  public void WriteDocumentString(TXMLNODE Node, StringBuilder Value) {
    _Root=Node;
    if (WriteHeader) WriteFile("<?xml version='1.0' encoding='ISO-8859-1' standalone='yes'?>",Value);    
    ProcessNode(Node,Value);
  }

  public void WriteDocumentString(TXMLNODE Node, StringBuffer Value) {
    _Root=Node;
    if (WriteHeader) WriteFile("<?xml version='1.0' encoding='ISO-8859-1' standalone='yes'?>",Value);    
    ProcessNode(Node,Value);
  }
  
}
