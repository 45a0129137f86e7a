/*
 * One stage of a singly linked converter chain. Its handler slots are called with this object, and
 * next is the following stage or null at the tail. Passthrough set to 1 forwards data unmodified,
 * and data holds the stage's own state.
 */
package com.fenrovia.common.convert;

public class TConverterRunData {
	public ConvTypes.TConverterInit 	init;
	public ConvTypes.TConverterClose 	close;
	public ConvTypes.TConverterExit 	exit;
	public ConvTypes.TConverterWrite 	write;
	public ConvTypes.TConverterReset	reset;
	public ConvTypes.TConverterCtrl 	ctrl;
	public TConverterRunData	next;

	//Wenn auf 1, werden vorbeikommende Daten nicht weiter modifiziert
	public byte 				Passthrough;
	
	ConvertData data;
}
