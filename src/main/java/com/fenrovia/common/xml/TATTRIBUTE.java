/*
 * Holds one XML attribute as public, mutable name, namespace and value fields.
 */
package com.fenrovia.common.xml;

public class TATTRIBUTE
{
	public String Name;
	public String NameSpace;
	public String Value;

	public TATTRIBUTE()
	{
	}
}
