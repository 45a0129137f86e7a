package com.fenrovia.common.convert;

public interface ConvConst {
	int ConverterError_OutOfMemory  = 9001;		// Speicher für Converter-Buffer nicht ausreichend
	int ConverterError_InvalidCtrl  = 9002;		// Ungültiger CTRL-Code
	int ConverterError_Padding      = 9003;		// Padding im Modus ECBC steht in einem vorherigen Block (Entschlüsselung) oder Blocklänge ist nicht korrekt
	int ConverterError_InvalidBlocksize = 9004;		// Datenlänge nicht durch BlockSize teilbar, also Fehler bei der Decodierung
	int ConverterError_InvalidData  = 9005;		// Decodierte Daten enthalten ungültige Zeichen, z.B. Leerzeichen

	//Allgemeine Befehle zur Beeinflussung der Arbeitsweise von Convertern
	int ConverterCmd_EnablePassthrough  = 9100;		// Aktiviert den Passthrough-Modus
	int ConverterCmd_DisablePassthrough = 9101;		// Deaktiviert den Passthrough-Modus
	int ConverterCmd_ResetCounter       = 9102;		// This command will reset the file counter to zero
	int ConverterCmd_ResetChecksum      = 9103;		// No parameters; set checksum to zero
	int ConverterCmd_GetCounter         = 9104;		// No parameters; returns count of bytes written 
	int ConverterCmd_GetChecksum        = 9105;		// No parameters; return checksum (converted into RETCODE if necessary)
		
	//Anderes
	int ConverterCmd_Init               = 9106;		// Den Speicher für Converter-Buffer initialeisieren		
		
	//CryptoConverter Befehle
	int AESSetKey                      = 5001;	//Legt in Converter einer Channel den AES-Keys fest
}
