/*
 * Runs the init or exit handler of each stage in an array, front to back, and skips stages that
 * have none. It stops at the first non-zero result and returns it, so 0 means every call
 * succeeded. Init also clears Passthrough on each stage it reaches.
 */
package com.fenrovia.common.convert;

public class Convert implements ConvTypes {

	public int InitConverterChain(TConverterRunData[] rd, int size)
	{
	  int x;
	  int rc;
	  rc = 0;

	  for(x = 0; x < size; x++)
	  {
	    rd[x].Passthrough = 0;

	    if (rd[x].init != null)
	    {
	      rc = rd[x].init.ConverterInit(rd[x]);

	      if (rc != 0)
	        break;
	    }
	  }

	  return rc;
	}

	
	public int ExitConverterChain(TConverterRunData[] rd, int size)
	{
	  int x;
	  int rc;
	  rc = 0;

	  for(x = 0; x < size; x++) {
	    if (rd[x].exit != null) {
	      rc = rd[x].exit.ConverterExit(rd[x]);

	      if (rc != 0)
	        break;
	    }
	  }

	  return rc;
	}


}
