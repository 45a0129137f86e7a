/*
 * Models one node of an in-memory XML tree, with a name, a namespace, a text value, attributes and
 * an ordered list of child nodes. Each child holds a link back to its parent and its own position
 * in that list. AppendChild and UnbindParent keep that position in index equal to the child's
 * place in the parent's Childs vector, and GetNextNode relies on it to scan later siblings. Typed
 * setters and getters turn ints, longs, floats and Calendar-based dates into the text value and
 * back. A pair of static converters escape and unescape text as numeric character references.
 */
package com.fenrovia.common.xml;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class TXMLNODE
{
	/**
	 * Owning node, or null for a root or an unbound node.
	 */
	public TXMLNODE parent;
	/**
	 * Position of this node in parent.Childs, or -1 when unbound; UnbindParent and GetNextNode
	 * depend on it matching the real position.
	 */
	public int index;
	public Vector<TXMLNODE> Childs;
	public Vector<TATTRIBUTE> Attribute;
	public String Name;
	public String NameSpace;
	/**
	 * Raw text value; the typed setters write it already formatted, and only SetValueString
	 * escapes it.
	 */
	public String _Value;
	public Vector<TXMLNODE> PInfo;
	public boolean _isClosed;
	/**
	 * Cleared only by _SetValue, AddValue and the SetValue methods. Writing _Value directly leaves
	 * it true, so lookups with IgnoreEmpty false skip such a node.
	 */
	protected boolean _isEmpty;
	protected int _DataPosition;

	public TXMLNODE()
	{
		_Init();
	}

	public TXMLNODE(TXMLNODE Parent, int index)
	{
		_Init();
		this.parent=Parent;
		this.index=index;
	}

	protected void _Init()
	{
		PInfo=new Vector<TXMLNODE>();
		Childs=new Vector<TXMLNODE>();
		Attribute=new Vector<TATTRIBUTE>();
		parent=null;
		index=-1;
		_isClosed=false;
		_isEmpty=true;
		Name="";
		NameSpace="";
		_Value="";
	}

	/**
	 * Keeps _Value, parent and index; Clear also drops the parent link, but index stays as it was.
	 */
	public void ClearData()
	{
		ClearChilds();
		PInfo.removeAllElements();
		Attribute.removeAllElements();
		_isEmpty=true;
		_isClosed=false;
		Name="";
		NameSpace="";
	}

	public void ClearChilds()
	{
		Childs.removeAllElements();
	}

	public void Clear()
	{
		parent=null;
		ClearData();
	}

	/**
	 * Sets the three vectors to null, so any later call that touches children, attributes or PInfo
	 * throws NullPointerException.
	 */
	public void Close()
	{
		PInfo=null;
		Attribute=null;
		Childs=null;
	}

	/**
	 * Appends without checking for an existing name, so duplicates are possible and lookups return
	 * the first one.
	 */
	public void AddAttribute(String Name, String NameSpace, String Value)
	{
		Attribute.addElement(new TATTRIBUTE());
		Attribute.lastElement().Name=Name;
		Attribute.lastElement().NameSpace=NameSpace;
		Attribute.lastElement().Value=Value;
	}

	protected void _SetValue(String val)
	{
		this._isEmpty=false;
		_Value=val;
	}

	/**
	 * Appends the text as given, without escaping.
	 */
	public void AddValue(String val)
	{
		_Value=_Value+val;
		this._isEmpty=false;
	}

	/**
	 * Rounds to Digits decimal places by scaling with ten to the power Digits. Value 3.14159 with
	 * Digits 2 gives round(314.159)=314, then 314/100 = 3.14, written as "3.14"; with Digits 0 the
	 * result is a whole number such as "3.0".
	 */
	public void SetValueFloat(float Value, int Precision, int Digits)
	{
		int dcount=1;
		for (int i=0; i<Digits; i++) dcount=dcount*10;
		float f=(float)(Math.round((double)dcount*Value)/(double)dcount);
		this._Value=Float.toString(f);
		this._isEmpty=false;
	}

	public void SetValueINT(int Value)
	{
		this._Value=Integer.toString(Value);
		this._isEmpty=false;
	}

	public void SetValueINT64(long Value)
	{
		this._Value=Long.toString(Value);
		this._isEmpty=false;
	}

	/**
	 * Writes year, month and day, with month and day padded to two digits, using the default time
	 * zone. Calendar.MONTH is zero-based, hence the +1, so month 3 and day 7 give "-03-07" after
	 * the year; GetValueDate reads these fixed positions back.
	 */
	public void SetValueDate(Date Value)
	{
		Calendar cal=Calendar.getInstance();
		cal.setTime(Value);
		int year=cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH)+1;
		int day=cal.get(Calendar.DAY_OF_MONTH);
		this._Value=Integer.toString(year);
		String help=Integer.toString(month);
		if (help.length()<2) help="0"+help;
		_Value=_Value+"-"+help+"-";
		help=Integer.toString(day);
		if (help.length()<2) help="0"+help;
		_Value=_Value+help;
		this._isEmpty=false;
	}

	/**
	 * Writes hours in 24-hour form, minutes and seconds, each padded to two digits and joined by
	 * colons; the date part is dropped.
	 */
	public void SetValueTime(Date Value)
	{
		Calendar cal=Calendar.getInstance();
		cal.setTime(Value);
		int hour=cal.get(Calendar.HOUR_OF_DAY);
		int minute=cal.get(Calendar.MINUTE);
		int second=cal.get(Calendar.SECOND);
		String help=Integer.toString(hour);
		if (help.length()<2) help="0"+help;
		_Value=help+":";
		help=Integer.toString(minute);
		if (help.length()<2) help="0"+help;
		_Value=_Value+help+":";
		help=Integer.toString(second);
		if (help.length()<2) help="0"+help;
		_Value=_Value+help;
		this._isEmpty=false;
	}

	/**
	 * Uses the same date layout as SetValueDate, then "T", then the time layout of SetValueTime;
	 * this gives 19 chars when the year has four digits.
	 */
	public void SetValueDateTime(Date Value)
	{
		Calendar cal=Calendar.getInstance();
		cal.setTime(Value);
		int year=cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH)+1;
		int day=cal.get(Calendar.DAY_OF_MONTH);
		int hour=cal.get(Calendar.HOUR_OF_DAY);
		int minute=cal.get(Calendar.MINUTE);
		int second=cal.get(Calendar.SECOND);
		this._Value=Integer.toString(year);
		String help=Integer.toString(month);
		if (help.length()<2) help="0"+help;
		_Value=_Value+"-"+help+"-";
		help=Integer.toString(day);
		if (help.length()<2) help="0"+help;
		_Value=_Value+help+"T";
		help=Integer.toString(hour);
		if (help.length()<2) help="0"+help;
		_Value=_Value+help+":";
		help=Integer.toString(minute);
		if (help.length()<2) help="0"+help;
		_Value=_Value+help+":";
		help=Integer.toString(second);
		if (help.length()<2) help="0"+help;
		_Value=_Value+help;
		this._isEmpty=false;
	}

	/**
	 * Escapes with ConvertStringToXMLString, and GetValueString reverses it, so "a b" is stored as
	 * "a&#x20;b" and read back as "a b".
	 */
	public void SetValueString(String Value)
	{
		this._Value=ConvertStringToXMLString(Value);
		this._isEmpty=false;
	}

	public String GetValueString()
	{
		return ConvertXMLStringToString(this._Value);
	}

	/**
	 * Parses the raw text, so a non-numeric value throws NumberFormatException.
	 */
	public float GetValueFloat()
	{
		return Float.parseFloat(this._Value);
	}

	public int GetValueINT()
	{
		return Integer.parseInt(this._Value);
	}

	public long GetValueINT64()
	{
		return Long.parseLong(this._Value);
	}

	/**
	 * Reads digits at the fixed offsets 0-3, 5-6 and 8-9 and sets the time to midnight in the
	 * default time zone; a value shorter than 10 chars throws.
	 */
	public Date GetValueDate()
	{
		Calendar cal=Calendar.getInstance();
		int year=Integer.parseInt(_Value.substring(0,4));
		int month=Integer.parseInt(_Value.substring(5,7));
		int day=Integer.parseInt(_Value.substring(8,10));
		cal.set(Calendar.YEAR,year);
		cal.set(Calendar.MONTH,month-1);
		cal.set(Calendar.DAY_OF_MONTH,day);
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		return cal.getTime();
	}

	/**
	 * Only hours, minutes and seconds come from the text, at offsets 0-1, 3-4 and 6-7; the date
	 * fields are fixed to the values set below.
	 */
	public Date GetValueTime()
	{
		Calendar cal=Calendar.getInstance();
		int hour=Integer.parseInt(_Value.substring(0,2));
		int minute=Integer.parseInt(_Value.substring(3,5));
		int second=Integer.parseInt(_Value.substring(6,8));	
		cal.set(Calendar.YEAR,1970);
		cal.set(Calendar.MONTH,Calendar.JANUARY);
		cal.set(Calendar.DAY_OF_MONTH,1);
		cal.set(Calendar.HOUR_OF_DAY,hour);
		cal.set(Calendar.MINUTE,minute);
		cal.set(Calendar.SECOND,second);
		cal.set(Calendar.MILLISECOND,0);
		return cal.getTime();
	}

	/**
	 * Expects the SetValueDateTime layout: the date at offsets 0-9, an unchecked separator at 10
	 * and the time at 11-18.
	 */
	public Date GetValueDateTime()
	{
		Calendar cal=Calendar.getInstance();
		int year=Integer.parseInt(_Value.substring(0,4));
		int month=Integer.parseInt(_Value.substring(5,7));
		int day=Integer.parseInt(_Value.substring(8,10));
		int hour=Integer.parseInt(_Value.substring(11,13));
		int minute=Integer.parseInt(_Value.substring(14,16));
		int second=Integer.parseInt(_Value.substring(17,19));	
		cal.set(Calendar.YEAR,year);
		cal.set(Calendar.MONTH,month-1);
		cal.set(Calendar.DAY_OF_MONTH,day);
		cal.set(Calendar.HOUR_OF_DAY,hour);
		cal.set(Calendar.MINUTE,minute);
		cal.set(Calendar.SECOND,second);
		cal.set(Calendar.MILLISECOND,0);
		return cal.getTime();
	}

	/**
	 * Writes every char outside 33..127, and also & ; < > " ', as &#x plus lowercase hex plus ;. A
	 * space becomes "&#x20;". Each surrogate half is written separately.
	 */
	public static String ConvertStringToXMLString(String Value)
	{
		String Result="";
		boolean escape;
		for (int i=0; i<Value.length(); i++)
		{
			escape=true;
			if ((Value.charAt(i)>32) && (Value.charAt(i)<0x80))
			{
				switch (Value.charAt(i))
				{
					default:
						escape=false;
						break;
					case '&':
					case ';':
					case '<':
					case '>':
					case '"':
					case '\'':
						break;
				}
			}
			// For example, "a<b" becomes "a&#x3c;b" and 'é' becomes "&#xe9;".
			if (escape)
			{
				Result=Result+"&#x";
				Result=Result+Integer.toHexString(Value.charAt(i));
				Result=Result+';';
			}
			else Result=Result+Value.charAt(i);
		}
		return Result;
	}

	/**
	 * Decodes numeric references only, so "&#x41;" and "&#65;" both give 'A'. Named entities such
	 * as "&amp;" stay as written, because an '&' not followed by '#' is copied together with the
	 * next char.
	 */
	public static String ConvertXMLStringToString(String Value)
	{
		String Result="";
		int state=0;
		String digits="";
		for (int i=0; i<Value.length(); i++)
		{
			char c=Value.charAt(i);
			switch (state)
			{
				case 0:
					switch (c)
					{
						case '&':
							state=1;
							break;
						default:
							Result=Result+c;
							break;
					}
					break;
				case 1:
					switch (c)
					{
						case '#':
							state=2;
							break;
						default:
							Result=Result+'&'+c;
							state=0;
							break;
					}
					break;
				case 2:
					switch (c)
					{
						case 'x':
							digits="";
							state=3;
							// continue goes on to the next char, so the 'x' is not collected as a
							// digit.
							continue;
						default:
							// decimal reference: the current char is already its first digit
							digits="";
							state=4;
							break;
					}
				// The break in case 2 only leaves the inner switch, so the first digit of a
				// decimal reference falls through into this case. State 3 means hex and state 4
				// means decimal.
				case 3:
				case 4:
					switch (c)
					{
						// Any other char ends the reference: "&#x", the digits so far and ";" are
						// appended, and that char itself is not copied.
						default:
							Result +="&#x"+digits+';';
							state=0;
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							digits=digits+c;
							break;
						case ';':
							// An empty reference such as "&#x;" is kept as text.
							if (digits.length()==0)
								Result +="&#x;";
							else
							{
								if (state==3)
									Result +=(char) Integer.parseInt(digits,16);
								else
									Result +=(char) Integer.parseInt(digits,10);
							}
							state=0;
							break;
					}
					break;
			}
		}
		// Text of a reference still open when the string ends, such as a trailing "&", is not
		// added.
		return Result;
	}

	/**
	 * The new child's index is the size before adding, which equals its position in Childs.
	 */
	public TXMLNODE AppendChild()
	{
		Childs.addElement(new TXMLNODE(this,Childs.size()));
		return Childs.lastElement();
	}

	/**
	 * Shifts each later sibling down one slot and renumbers it, then drops the last slot. With
	 * children A(0), B(1), C(2), unbinding A leaves B(0), C(1). Does nothing when there is no
	 * parent or index is -1.
	 */
	public void UnbindParent()
	{
		TXMLNODE root=this.parent;
		if ((root==null) || (this.index==-1)) return;
		for (int i=this.index+1; i<root.Childs.size(); i++)
		{
			root.Childs.setElementAt(root.Childs.elementAt(i),i-1);
			root.Childs.elementAt(i-1).index=i-1;
		}
		root.Childs.removeElementAt(root.Childs.size()-1);
		this.index=-1;
		this.parent=null;
	}

	/**
	 * Only detaches the node; its own children stay attached to it.
	 */
	public void Delete()
	{
		this.UnbindParent();
	}

	/**
	 * Returns the first matching child in order, or null. NameSpace is compared only when
	 * UseNameSpace is set, and with IgnoreEmpty false a child with an empty value or _isEmpty is
	 * skipped.
	 */
	public TXMLNODE GetChildNode(String Name, String NameSpace, boolean IgnoreEmpty, boolean IgnoreCase, boolean UseNameSpace)
	{
		TXMLNODE Result=null;
		boolean rc;
		for (int i=0; i<this.Childs.size(); i++)
		{
			if (IgnoreCase)
				rc=Name.equalsIgnoreCase(Childs.elementAt(i).Name);
			else
				rc=Name.equals(Childs.elementAt(i).Name);
			if (rc && UseNameSpace)
			{
				if (IgnoreCase)
					rc=NameSpace.equalsIgnoreCase(Childs.elementAt(i).NameSpace);
				else
					rc=NameSpace.equals(Childs.elementAt(i).NameSpace);
			}
			if (rc && !IgnoreEmpty)
			{
				if (Childs.elementAt(i)._isEmpty || (Childs.elementAt(i)._Value.length()==0)) rc=false;
			}
			if (rc)
			{
				Result=this.Childs.elementAt(i);
				break;
			}
		}
		return Result;
	}

	/**
	 * Scans the siblings after this one, starting from index, for the same name, and also the same
	 * namespace when UseNameSpace is set. Returns null for a node without a parent.
	 */
	public TXMLNODE GetNextNode(boolean IgnoreEmpty, boolean IgnoreCase, boolean UseNameSpace)
	{
		TXMLNODE Result=null;
		int i=this.index+1;
		boolean rc;
		TXMLNODE Node;
		Node=this.parent;
		if (Node==null) return null;
		for (; i<Node.Childs.size(); i++)
		{
			if (IgnoreCase) rc=this.Name.equalsIgnoreCase(Node.Childs.elementAt(i).Name); else rc=this.Name.equals(Node.Childs.elementAt(i).Name);
			if (rc && UseNameSpace)
			{
				if (IgnoreCase)
					rc=this.NameSpace.equalsIgnoreCase(Node.Childs.elementAt(i).NameSpace);
				else
					rc=this.NameSpace.equals(Node.Childs.elementAt(i).NameSpace);
			}
			if (rc && !IgnoreEmpty)
			{
				if (Node.Childs.elementAt(i)._isEmpty || (Node.Childs.elementAt(i)._Value.length()==0)) rc=false;
			}
			if (rc)
			{
				Result=Node.Childs.elementAt(i);
				break;
			}
		}
		return Result;
	}

	/**
	 * Reports the position of the first matching attribute through Value[0]; on a miss it returns
	 * false and leaves Value unchanged.
	 */
	public boolean GetAttributeIdx(String _Name, String NameSpace, boolean IgnoreCase, boolean UseNameSpace, int[] Value)
	{
		boolean Result=false,rc;
		for (int i=0; i<this.Attribute.size(); i++)
		{
			if (IgnoreCase)
				rc=_Name.equalsIgnoreCase(Attribute.elementAt(i).Name);
			else
				rc=_Name.equals(Attribute.elementAt(i).Name);
			if (rc && UseNameSpace)
			{
				if (IgnoreCase)
					rc=NameSpace.equalsIgnoreCase(Attribute.elementAt(i).NameSpace);
				else
					rc=NameSpace.equals(Attribute.elementAt(i).NameSpace);
			}
			if (rc)
			{
				Value[0]=i;
				Result=true;
				break;
			}
		}
		return Result;
	}

	/**
	 * If the first char is a quote, both the first and the last char are cut, so "'12'" gives
	 * "12"; the last char is not checked.
	 */
	public String ExtractAttributeText(int Index)
	{
		String Result=this.Attribute.elementAt(Index).Value;
		if (Result.length()>=2)
		{
			if ((Result.charAt(0)=='\"') || (Result.charAt(0)=='\''))
				Result=Result.substring(1,Result.length()-1);
		}
		return Result;
	}

	/**
	 * Returns false, with Value unchanged, when the attribute is missing or its text is not a
	 * decimal int, because the parse exception is caught.
	 */
	public boolean GetAttributeDWORD(String _Name, String NameSpace, boolean IgnoreCase, boolean UseNameSpace, int[] Value)
	{
		int[] i=new int[1];
		boolean Result=false;
		try
		{
			if (!GetAttributeIdx(_Name,NameSpace,IgnoreCase,UseNameSpace,i))
				Result=false;
			else
			{
				Value[0]=Integer.parseInt(ExtractAttributeText(i[0]));
				Result=true;
			}
		}
		catch (Exception e)
		{
		}
		return Result;
	}
}
