/*
 * Parses an XML string character by character into a tree of TXMLNODE objects under a node the
 * caller supplies. DoProcessFromString runs an outer state machine that splits the input into text
 * runs, tags and comments. It hands the text of each complete tag to ProcessTag, which splits it
 * into name, prefix and attributes and then opens, closes or adds nodes relative to the current
 * node. State, Node and the buffers persist between calls, so Clear must run before a new
 * document, and Close leaves the reader unusable.
 */
package com.fenrovia.common.xml;

import java.util.Vector;

public class TXMLREADER {

  /**
   * Outer parser state: 100 drops everything before the first '<', 0 collects text, 10 follows a
   * '<', 11 collects tag text, 20 and 50 follow "<!" and "<!-", and 51 to 53 scan a comment body
   * for its end.
   */
  private int State;
  
  /**
   * Attributes of the tag being parsed. The list is emptied at the start of each ProcessTag call
   * and copied onto a node once the kind of tag is known.
   */
  Vector <TATTRIBUTE> tmpAttribute = new Vector <TATTRIBUTE>();
  
  private String AttributeName;
  private String AttributeNameSpace;
  private String AttributeValue;
  
  /**
   * True until the first element tag is seen; that tag fills RootNode itself instead of adding a
   * child to it.
   */
  private boolean _UseRootNode;  
  private TXMLNODE RootNode;
  private int BytesRead;
  private int ReadPosition;
  
  private StringBuilder dataBuf = new StringBuilder();
  private StringBuilder tagBuf = new StringBuilder();

  /**
   * Current open element: new children go under it, and a matching end tag moves it to its parent.
   */
  private TXMLNODE Node;
  
  public TXMLREADER() {
    Clear();  
  }
  
  /**
   * After this call, Clear, DoProcessFromString and ProcessTag all fail with a
   * NullPointerException, because they use these fields.
   */
  public void Close() {
    tmpAttribute=null;
    dataBuf=null;
    tagBuf=null;
  }
  
  private void ClearTmpAttribute() {
    tmpAttribute.removeAllElements();
  }
  
  /**
   * Only the state and the buffers are reset; Node, RootNode and the root flag are set by
   * DoProcessFromString.
   */
  public void Clear() {
    State=100;
    BytesRead=0;    
    dataBuf.setLength(0);
    tagBuf.setLength(0);
  }

  /**
   * State is not reset here, so without a prior Clear a second call resumes in whatever state the
   * last call ended in. A NUL character stops reading early. Text after the last tag is never
   * added to a node, because dataBuf is only flushed when the next '<' arrives.
   */
  public void DoProcessFromString(String Value, TXMLNODE Root) {
    char ch;

    RootNode=Root;
    _UseRootNode=true;
    Node=RootNode;
    ReadPosition=0;
    BytesRead=Value.length();
    
    while (ReadPosition<BytesRead) {
      
      ch=Value.charAt(ReadPosition);
      if (ch==0x00) break;
      
      switch (State) {

        case 0:
          switch (ch) {
            case '<':
              // Text collected since the previous tag goes to the current node before the new tag
              // is parsed; for "<a>hi</a>", "hi" is added to a when "</" begins.
              Node.AddValue(dataBuf.toString());
              dataBuf.setLength(0);
              State=10;
              tagBuf.setLength(0);
              break;  
            default:
              dataBuf.append(ch);    
              break;          
          }
          break;

        case 10:
          switch (ch) {
            // Whitespace between '<' and the name is skipped, so "< a>" reads as "a".
            case 0x20:
            case 0x09:
            case 0x0a:
            case 0x0d:    
              break;            
            case '!':
              State=20;
              break;
            default:
              State=11;
              tagBuf.setLength(0);
              tagBuf.append(ch);    
              break;          
          }
          break;
        
        // Everything up to the next '>' is tag text, quoted attribute values included.
        case 11:
          switch (ch) {
            case '>':
              // The result code is not checked, so a tag that ProcessTag rejects changes nothing
              // and parsing goes on.
              ProcessTag();
              tagBuf.setLength(0);
              State=0;
              break;  
            default:
              tagBuf.append(ch);    
              break;          
          }
          break;
        
        // After "<!", a '-' may start a comment; anything else, as in "<!DOCTYPE", is collected as
        // a tag starting with '!', which ProcessTag skips.
        case 20:
          switch (ch) {
            case '-':
              State=50;
              break;  
            default:
              State=11;
              tagBuf.setLength(0);
              tagBuf.append('!');   
              tagBuf.append(ch);   
              break;          
          }
          break;

       // A second '-' enters the comment body. "<!->" is passed on as tag "!-", and "<!-x" becomes
       // tag text "!#x"; ProcessTag skips both because they start with '!'.
       case 50:
          switch (ch) {
            case '-':
              State=51;
              break;
            case '>':
              tagBuf.setLength(0);                            
              tagBuf.append("!-");                            
              ProcessTag();
              tagBuf.setLength(0);
              State=0;
              break;  
            default:
              State=11;
              tagBuf.setLength(0);
              tagBuf.append("!#");   
              tagBuf.append(ch);   
              break;
          }
          break;

       // Comment body: 51 waits for '-', 52 for a second '-' and 53 for '>'. Any other character
       // falls back to 51, and nothing inside the comment is kept.
       case 51:
          switch (ch) {
            case '-':
              State=52;
              break;
            default:
              break;    
          }
          break;     
               
       case 52:
          switch (ch) {
            case '-':
              State=53;
              break;
            default:
              State=51;
              break;    
          }
          break;  
          
       case 53:
          switch (ch) {
            case '>':
              State=0;
              break;
            default:
              State=51;
              break;    
          }
          break;                      
        
        // Characters before the first '<' are dropped and never reach the tree.
        case 100:
          switch (ch) {
            case '<':
              tagBuf.setLength(0);
              State=10;
              break;  
            default:
              break;          
          }
          break;
        
        default:
          break;
      }
      
      ReadPosition++;
    }
  }

  
  

  //	Verarbeite Tag
  //
  //	Return:	0	OK
  //	Return:	1	Zweiter Doppelpunkt
  //	Return:	2	Leerzeichen innerhalb einer
  //			Attribut-Deklaration oder nicht 
  //			dekl.		
  //	Return:	3	Kein Wertezuweisung nach dem
  //			Attributnamen
  //	Return	4	Leererer String zum bilden
  //			eines Tags ermittelt
  //	Return	5	Namensdifferenz in einem  End-Tag
  //	Return	6	Namenraumdifferenz in einem  End-Tag
  
	int ProcessTag () {
    // Parses tagBuf as the outer loop left it. For "ns:item id='7'" this gives prefix "ns", name
    // "item" and the attribute id=7; for "/ns:item" it gives prefix "/ns" and name "item", and the
    // slash is stripped further down.
    ClearTmpAttribute();
    
    String TagName = "";
    String TagNamePrefix = "";
    
    int x;
    boolean stayOpen;
    
    int TState;
    
    AttributeName="";
    AttributeNameSpace="";
    AttributeValue="";
    // Stores the quote that opened the value, so in 'a"b' the double quote is kept as content.
    char AttributeSep='"';
    boolean AttributeColonFlag=false;
    
    TState=0;
    boolean PiFlag=false;
    
    // Parser fuer das Tag
    
    boolean LoopBreak;
    char ch;
    
    for (int i=0;i<tagBuf.length();i++) {                
      
      LoopBreak=false;
      ch=tagBuf.charAt(i);
      switch (TState) {
        
        // Parse name
        case 0:
          switch (ch) {
            case 0x20:
            case 0x0d:
            case 0x0a:
            case 0x09:         
              // For a processing instruction, the rest of the tag from this whitespace on becomes
              // its value, unparsed: "?xml version='1.0'?" gives name "xml" and value "
              // version='1.0'?".
              if (PiFlag) {
                AttributeValue=tagBuf.toString().substring(i,tagBuf.length());
                LoopBreak=true;
                break;
              }  
              TState=10;
              break;
            case ':':
              // Each colon moves the name read so far into the prefix, so "a:b:c" ends with prefix
              // "b" and name "c".
              if (!PiFlag) {
                TagNamePrefix=TagName;
                TagName="";
              } else {
                TagName+=ch;
              }  
              break;
            case '?':
              // '?' marks a processing instruction only as the first character; anywhere else it
              // is part of the name.
              if (i==0) {
                PiFlag=true;
              } else { 
                TagName+=ch;
              }  
              break;
            default:
              TagName+=ch;
              break;                
          }          
          break;
          
        case 10:
          switch (ch) {
            case 0x20:
            case 0x0d:
            case 0x0a:
            case 0x09:      
              TState=10;
              break;
            default:
              AttributeName=String.valueOf(ch);
              AttributeNameSpace="";
              AttributeValue="";
              TState=11;
              break;
          }  
          break;
         
        case 11:
          switch (ch) {
            case 0x20:
            case 0x0d:
            case 0x0a:
            case 0x09:      
              TState=12;
              break;
            case 0x3d:
              TState=13;
              break;
            case ':':
              // An attribute name may hold one colon only; the part before it becomes the
              // attribute's namespace.
              if (!AttributeColonFlag) {
                AttributeColonFlag=true;
                AttributeNameSpace=AttributeName;
                AttributeName="";
              } else {
                return 1;
              }  
              break;              
            default:
              AttributeName+=ch;
              break;
          }  
          break;

        case 12:
          switch (ch) {
            case 0x20:
            case 0x0d:
            case 0x0a:
            case 0x09:      
              TState=12;
              break;
            case 0x3d:
              TState=13;
              break;
            default:
              return 2;            
          }  
          break;

        case 13:
          switch (ch) {
            case 0x20:
            case 0x0d:
            case 0x0a:
            case 0x09:      
              TState=13;
              break;
            case '\"':
            case '\'':
              TState=14;
              AttributeSep=ch;
              break;
            default:
              return 3;            
          }  
          break;

        case 14:
          // Only the matching quote ends the value; the attribute is then stored and another one
          // may follow.
          if (ch==AttributeSep) {         
            AttributeColonFlag=false;
            TState=10;
            AddTmpAttribute();
          } else {
            AttributeValue+=ch;
          }  
          break;

      } //switch (TState)
      
      if (LoopBreak) break;  
    
    } // for
    
    
    
    // A name can be empty even with a prefix, as "ns:" gives prefix "ns" and name "".
    if (TagName.length()==0) {
      return 4;
    }

    // Declarations such as "<!DOCTYPE r>" are not elements and are skipped.
    if (TagName.startsWith("!")) {
      return 0;
    }
    
    if ((PiFlag)) {
      //Falls Prozessing Instruction, dann extra Ast erstellen.
      x=Node.PInfo.size();
      // Processing instructions go into the current node's PInfo list, are marked closed and never
      // become the current node. A prolog before the root therefore lands in RootNode.PInfo while
      // the root flag is still set.
      Node.PInfo.addElement(new TXMLNODE(Node,x));
      Node.PInfo.lastElement().Name=TagName;
      Node.PInfo.lastElement()._Value=AttributeValue;
      Node.PInfo.lastElement()._isClosed=true;
      return 0;
    }
    
    // A tag counts as an end tag when the name, or the prefix if one was split off, begins with a
    // slash.
    if ((TagName.regionMatches(false,0,"/",0,1)) || (TagNamePrefix.regionMatches(false,0,"/",0,1))) {
      //Wenn schliessendes Tag
      
      if (TagName.regionMatches(false,0,"/",0,1))
        TagName = TagName.substring(1,TagName.length());
      if (TagNamePrefix.regionMatches(false,0,"/",0,1))
        TagNamePrefix = TagNamePrefix.substring(1,TagNamePrefix.length());
      
      // The end tag must match the current node by name and by prefix. Otherwise code 5 or 6 comes
      // back and Node stays where it is, so later end tags are compared with the same node.
      if (TagName.compareTo(Node.Name)!=0) {
        return 5;
      }
      if (TagNamePrefix.compareTo(Node.NameSpace)!=0) {
        return 6;                
      }
      Node._isClosed=true;
      Node=Node.parent;
      return 0;
    }
            
    // The name ends in '/' when the tag is written as "<br/>" with no space before the slash; the
    // slash is removed and the element is not entered.
    if (TagName.regionMatches(false,TagName.length()-1,"/",0,1)) {
      stayOpen=false;
      TagName=TagName.substring(0,TagName.length()-1);
    } else {
      stayOpen=true;
    }
          
    // The first element overwrites the caller's root node name, prefix and attributes. stayOpen is
    // ignored here and Node stays on RootNode, so "<r/>" is left open as well.
    if (_UseRootNode) {
      //Es wird der Standard-Ast benutzt
      _UseRootNode=false;
      
      Node=RootNode;
      Node.Name=TagName;
      Node.NameSpace=TagNamePrefix;
      
      for (int j=0;j<tmpAttribute.size();j++) {
        Node.AddAttribute(tmpAttribute.elementAt(j).Name,tmpAttribute.elementAt(j).NameSpace,tmpAttribute.elementAt(j).Value);
      }
    } else {
      // x is the new child's index; it is passed to the constructor along with the current node as
      // parent.
      x=Node.Childs.size();
      Node.Childs.addElement(new TXMLNODE(Node,x));
      Node.Childs.lastElement().Name=TagName;
      Node.Childs.lastElement().NameSpace=TagNamePrefix;

      // Attributes are copied only when the child becomes the current node; a self-closed child is
      // marked closed and gets none.
      if (stayOpen) {
        Node=Node.Childs.elementAt(x);
        for (int j=0;j<tmpAttribute.size();j++) {
          Node.AddAttribute(tmpAttribute.elementAt(j).Name,tmpAttribute.elementAt(j).NameSpace,tmpAttribute.elementAt(j).Value);
        }  
      } else {
        Node.Childs.elementAt(x)._isClosed=true;
      }
    } // else
    return 0;
	} //ProcessTag
  

  /**
   * Attributes are matched by name alone, ignoring namespace, so for x='1' x='2' only the first is
   * kept, and a:x and b:x clash.
   */
  private void AddTmpAttribute() {
    //falls das attribut schon existiert, verwerfe es
    for (int i=0;i<tmpAttribute.size();i++) {
      if (AttributeName.compareTo(tmpAttribute.elementAt(i).Name)==0) {
        return;
      }  
    }    
    
    tmpAttribute.addElement(new TATTRIBUTE());
    tmpAttribute.lastElement().Name=AttributeName;
    tmpAttribute.lastElement().NameSpace=AttributeNameSpace;
    tmpAttribute.lastElement().Value=AttributeValue;
  }

}
