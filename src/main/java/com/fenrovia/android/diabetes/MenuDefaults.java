/*
 * Holds the menu item IDs, numbered in sequence from Menu.FIRST (INSERT_ID 1 through SORT_ID 13)
 * so that no two collide within one menu, plus two mode codes.
 */
package com.fenrovia.android.diabetes;

import android.view.Menu;

public class MenuDefaults {
	/**
	 * IDs für das Hauptmenü
	 */
	public static final int INSERT_ID 		= Menu.FIRST;
	public static final int SCAN_ID 		= Menu.FIRST + 1;
	public static final int DELETE_ID 		= Menu.FIRST + 2;
    public static final int EXIT_ID 		= Menu.FIRST + 3;
    public static final int FILTER_ID   	= Menu.FIRST + 4;
    public static final int ASS1_ID			= Menu.FIRST + 5;
    public static final int ASS2_ID			= Menu.FIRST + 6;
    public static final int INFO_ID			= Menu.FIRST + 7;
    public static final int TIMESPAN_ID		= Menu.FIRST + 8;
    public static final int ENDDATE_ID 		= Menu.FIRST + 9;
    public static final int IMPORT_ID	 	= Menu.FIRST + 10;
    public static final int REMARK_ID	 	= Menu.FIRST + 11;
	public static final int SORT_ID 		= Menu.FIRST + 12;

    /**
     * Create and edit codes 0 and 1, kept apart from the menu ID range.
     */
    public static final int ACTIVITY_CREATE = 0;
    public static final int ACTIVITY_EDIT = 1;	
}
