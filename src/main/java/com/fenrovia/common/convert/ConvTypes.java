package com.fenrovia.common.convert;

public interface ConvTypes {
	
	 interface TConverterExit {
		int ConverterExit(TConverterRunData rd);
	} 
	
	interface TConverterClose {
		int ConverterClose(TConverterRunData rd); // interne Puffer auf next flushen, 0 bei Erfolg
	} 

	 interface TConverterInit {
		int ConverterInit(TConverterRunData rd); // Daten initalisieren
	} 

	 interface TConverterReset {
		int ConverterReset(TConverterRunData rd); // Daten zurücksetzen
	} 

	
	 interface TConverterWrite {
		int ConverterWrite(TConverterRunData rd, byte [] buf,  int size); // Daten verarbeiten und an next weitergeben, 0 bei Erfolg
	}
	
	 interface TConverterCtrl {
		int ConverterCtrl(TConverterRunData rd, byte[] params,  int Cmd);
	} 		

}
