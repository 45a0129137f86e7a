package com.fenrovia.android.diabetes;

public final class R {

	public static final class attr {
			public static final int centered=0x7f010004;
			public static final int fillColor=0x7f010005;
			public static final int orientation=0x7f010006;
			public static final int radius=0x7f010007;
			public static final int snap=0x7f010008;
			public static final int strokeColor=0x7f010009;
			public static final int strokeWidth=0x7f01000a;
			public static final int clipPadding=0x7f01000b;
			public static final int footerColor=0x7f01000c;
			public static final int footerLineHeight=0x7f01000d;
			public static final int footerIndicatorStyle=0x7f01000e;
			public static final int footerIndicatorHeight=0x7f01000f;
			public static final int footerIndicatorUnderlinePadding=0x7f010010;
			public static final int footerPadding=0x7f010011;
			public static final int selectedColor=0x7f010012;
			public static final int selectedBold=0x7f010013;
			public static final int textColor=0x7f010014;
			public static final int textSize=0x7f010015;
			public static final int titlePadding=0x7f010016;
			public static final int topPadding=0x7f010017;
			public static final int pageMargin=0x7f010018;
			public static final int vpiCirclePageIndicatorStyle=0x7f010000;
			public static final int vpiTitlePageIndicatorStyle=0x7f010001;
			public static final int vpiTabPageIndicatorStyle=0x7f010002;
			public static final int vpiTabTextStyle=0x7f010003;
		}

	
	public static final class array {
		
		public static final int helpgroup=0x7f0e0000;
		public static final int helpchildren=0x7f0e0001;
		public static final int Type_Name=0x7f0e0002;
		public static final int Type_Unit=0x7f0e0003;
		public static final int SportNames=0x7f0e0004;
		public static final int SportValues=0x7f0e0005;
		public static final int Filter=0x7f0e0006;
		public static final int InfoNames=0x7f0e0007;
		public static final int startmenu=0x7f0e000d;
		public static final int Units=0x7f0e000b;
		public static final int BE=0x7f0e000c;
		public static final int gender=0x7f0e000e;
		public static final int group=0x7f0e0011;
		public static final int report_page=0x7f0e0012;
		public static final int community=0x7f0e0014;
		public static final int location=0x7f0e0016;
		public static final int position=0x7f0e0017;
		public static final int questions_title=0x7f0e0018;
		public static final int questions_questions=0x7f0e0019;
		public static final int conversion=0x7f0e001a;
		public static final int timespan=0x7f0e0015;
		public static final int tools=0x7f0e0010;
		public static final int glucose_level_names=0x7f0e0013;
		public static final int UnitsGlucose=0x7f0e001b;
		public static final int UnitsGlucoseEntries=0x7f0e001c;
		public static final int UnitsBodysize=0x7f0e001d;
		public static final int UnitsBodysizeEntries=0x7f0e001e;
		public static final int UnitsWeight=0x7f0e001f;
		public static final int UnitsWeightEntries=0x7f0e0020;
		public static final int glucoseLimitsUnder=0x7f0e0022;
		public static final int glucoseLimitsUnder_entries=0x7f0e0024;
		public static final int glucoseLimitsOver=0x7f0e0021;
		public static final int glucoseLimitsOver_entries=0x7f0e0023;
		public static final int bmi_message=0x7f0e000f;
		public static final int chart_margins=0x7f0e0025;
		public static final int chart_margins_small=0x7f0e0026;
		public static final int Types=0x7f0e000a;
		public static final int TypesEditMode=0x7f0e0008;
		public static final int TypesNewMode=0x7f0e0009;
		
 }
	
	public static final class anim {
		public static final int dayanim=0x7f040000;
		public static final int highlightanim=0x7f040001;
	}

	public static final class bool {
		public static final int default_circle_indicator_centered=0x7f090000;
		public static final int default_circle_indicator_snap=0x7f090001;
		public static final int default_title_indicator_selected_bold=0x7f090002;
	}
	
	public static final class color {
		public static final int background=0x7f08002f;
		public static final int bmi_normalweight=0x7f080033;
		public static final int bmi_obesity_grade1=0x7f080035;
		public static final int bmi_obesity_grade2=0x7f080036;
		public static final int bmi_obesity_grade3=0x7f080037;
		public static final int bmi_obesity_preobese=0x7f080034;
		public static final int bmi_underweight_light=0x7f080032;
		public static final int bmi_underweight_moderate=0x7f080031;
		public static final int bmi_underweight_strong=0x7f080030;
		public static final int breadunit=0x7f080022;
		public static final int chart_axis=0x7f08002d;
		public static final int chart_background=0x7f08002e;
		public static final int chart_grid=0x7f08002b;
		public static final int chart_text=0x7f08002c;
		public static final int defaultTextColor=0x7f080027;
		public static final int default_circle_indicator_fill_color=0x7f080008;
		public static final int default_circle_indicator_stroke_color=0x7f080009;
		public static final int default_title_indicator_footer_color=0x7f08000a;
		public static final int default_title_indicator_selected_color=0x7f08000b;
		public static final int default_title_indicator_text_color=0x7f08000c;
		public static final int diastolic=0x7f08001d;
		public static final int diastolicDef=0x7f080020;
		public static final int divider=0x7f080029;
		public static final int divider_main=0x7f08002a;
		public static final int glucose=0x7f080024;
		public static final int fenrovia_blau=0x7f080010;
		public static final int fenrovia_blau_hell=0x7f080011;
		public static final int insulin=0x7f080021;
		public static final int level_normal=0x7f080017;
		public static final int level_over=0x7f080018;
		public static final int level_under=0x7f080019;
		public static final int main=0x7f08000d;
		public static final int main_dark=0x7f08000f;
		public static final int main_hell=0x7f08000e;
		public static final int message_read=0x7f080038;
		public static final int message_unread=0x7f080039;
		public static final int pulse=0x7f08001b;
		public static final int pulseDef=0x7f08001e;
		public static final int report_text=0x7f080012;
		public static final int report_value=0x7f080013;
		public static final int spinnerTextColor=0x7f080028;
		public static final int statistics_normal=0x7f080014;
		public static final int statistics_over=0x7f080015;
		public static final int statistics_under=0x7f080016;
		public static final int systolic=0x7f08001c;
		public static final int systolicDef=0x7f08001f;
		public static final int tablets=0x7f080023;
		public static final int text_start_page=0x7f08001a;
		public static final int title=0x7f080026;
		public static final int vpi__background_holo_dark=0x7f080000;
		public static final int vpi__background_holo_light=0x7f080001;
		public static final int vpi__bright_foreground_disabled_holo_dark=0x7f080004;
		public static final int vpi__bright_foreground_disabled_holo_light=0x7f080005;
		public static final int vpi__bright_foreground_holo_dark=0x7f080002;
		public static final int vpi__bright_foreground_holo_light=0x7f080003;
		public static final int vpi__bright_foreground_inverse_holo_dark=0x7f080006;
		public static final int vpi__bright_foreground_inverse_holo_light=0x7f080007;
		public static final int vpi__dark_theme=0x7f08003a;
		public static final int vpi__light_theme=0x7f08003b;
		public static final int weight=0x7f080025;
	}
	
	/**
	 *  Dimen
	 */
	public static final class dimen {
		
		/**
		 *  default_circle_indicator_stroke_width
		 */
		public static final int default_circle_indicator_stroke_width=0x7f0b0001;
		
		public static final int default_circle_indicator_radius=0x7f0b0000;
		
		public static final int default_title_indicator_clip_padding=0x7f0b0002;
		
		public static final int default_title_indicator_footer_line_height=0x7f0b0003;
		
		public static final int default_title_indicator_footer_indicator_height=0x7f0b0004;

		public static final int default_title_indicator_footer_indicator_underline_padding=0x7f0b0005;
		
		public static final int default_title_indicator_footer_padding=0x7f0b0006;
		
		public static final int default_title_indicator_text_size=0x7f0b0007;
		
		public static final int default_title_indicator_title_padding=0x7f0b0008;
		
		public static final int default_title_indicator_top_padding=0x7f0b0009;
		
		public static final int chart_title=0x7f0b000a;
		public static final int chart_axis_title=0x7f0b000b;
		public static final int chart_labels=0x7f0b000c;
		public static final int chart_legend=0x7f0b000d;
		public static final int chart_pointSize=0x7f0b000e;
		
	}



	public static final class drawable {
		
		public static final int alarm=0x7f020000;
		public static final int arrow_right=0x7f020001;
		public static final int background_gradient=0x7f020002;
		public static final int background_message_read=0x7f020003;
		public static final int border_gradient=0x7f020004;
		public static final int calculator=0x7f020005;
		public static final int diary_be=0x7f020006;
		public static final int diary_bloodpressure=0x7f020007;
		public static final int diary_bodysize=0x7f020008;
		public static final int diary_glucose=0x7f020009;
		public static final int diary_insulin=0x7f02000a;
		public static final int diary_sport=0x7f02000b;
		public static final int diary_tablet=0x7f02000c;
		public static final int diary_weight=0x7f02000d;
		public static final int divider=0x7f02000e;
		public static final int help=0x7f02000f;
		public static final int ic_action_search=0x7f020010;
			
			public static final int ic_launcher=0x7f020011;
			
			public static final int ic_menu_communication=0x7f020012;
			public static final int ic_menu_communication__=0x7f020013;
			public static final int ic_menu_input=0x7f020014;
			public static final int ic_menu_input__=0x7f020015;
			public static final int ic_menu_output=0x7f020016;
			public static final int ic_menu_output__=0x7f020017;
			public static final int ic_menu_tools=0x7f020018;
			public static final int ic_menu_tools__=0x7f020019;
			
		public static final int icon_goggleplus_small=0x7f02001a;
		public static final int icon_googleplus=0x7f02001b;
		public static final int image_button_gradient=0x7f02001c;

		public static final int indicator_current=0x7f02001d;
		public static final int indicator_next_arrow=0x7f02001e;
		public static final int indicator_prev_arrow=0x7f02001f;
		public static final int list=0x7f020020;
		public static final int logo=0x7f020021;
		
		public static final int mail_replay=0x7f020022;
			public static final int mail_reply=0x7f020023;
			
			public static final int progress_fill=0x7f020024;
			
			public static final int title_communication=0x7f020026;
			
			public static final int title=0x7f020025;
			public static final int title_image=0x7f020027;
			public static final int title_input=0x7f020028;
			public static final int title_output=0x7f020029;
			public static final int title_text=0x7f02002a;
			public static final int title_tools=0x7f02002b;
			public static final int viewpager_indicator_bg=0x7f02002c;
			public static final int vpi__tab_indicator=0x7f02002d;
			public static final int vpi__tab_selected_focused_holo=0x7f02002e;
			public static final int vpi__tab_selected_holo=0x7f02002f;
			public static final int vpi__tab_selected_pressed_holo=0x7f020030;
			public static final int vpi__tab_unselected_focused_holo=0x7f020031;
			public static final int vpi__tab_unselected_holo=0x7f020032;
			public static final int vpi__tab_unselected_pressed_holo=0x7f020033;
	}

	public static final class id {
		public static final int none=0x7f070002;
		
		public static final int b_okay=0x7f070093;
		public static final int basis_weight=0x7f070066;
		
		public static final int bmi_answer_long=0x7f070039;
		public static final int bmi_age=0x7f070030;
		
		public static final int bmi_answer=0x7f070038;
		public static final int bmi_calculate=0x7f070036;
		
		public static final int bmi_gender=0x7f070035;
		public static final int bmi_heigth=0x7f070033;
		
		public static final int bmi_weight=0x7f07002e;
		
		public static final int button_backup=0x7f0700cd;
		public static final int button_clean=0x7f0700bc;
		public static final int button_date_clean=0x7f0700bb;

			public static final int button_date_download=0x7f0700bd;
			public static final int button_date=0x7f070098;
			
			public static final int button_day=0x7f07003b;
			public static final int button_delete_all=0x7f0700d2;
			public static final int button_download_person=0x7f0700c0;
			public static final int button_download=0x7f0700be;
			public static final int button_download_message=0x7f0700c3;
			public static final int button_restore=0x7f0700d0;
			
			public static final int button_time=0x7f070099;
			public static final int CheckBox01=0x7f0700ad;
			
			public static final int CheckBox02=0x7f0700ac;
			public static final int CheckBox03=0x7f0700ae;
			
			public static final int CheckBox04=0x7f0700ab;
			public static final int assistant=0x7f0700b2;
			public static final int b_cancel=0x7f07004b;
			public static final int b_ok=0x7f07004a;
			public static final int tableRow8=0x7f0700a0;
			public static final int tableRow9=0x7f0700c2;
			public static final int button_next=0x7f07001e;
			public static final int CheckBox05=0x7f0700af;
			
			public static final int button_prev=0x7f07001d;
			public static final int button_scan=0x7f07008c;
			
			public static final int checkBox1=0x7f070083;
			
			public static final int check1=0x7f070077;
			
			public static final int conversion=0x7f07003a;
			
			public static final int dialog_date=0x7f070007;
			public static final int dialog_remark=0x7f07004c;
			
			public static final int dialog_time=0x7f070008;
			
			public static final int drugplan_name=0x7f070081;
			public static final int drugplan_value1=0x7f07007d;
			
			public static final int drugplan_value2=0x7f07007e;
			public static final int drugplan_value3=0x7f07007f;
		
			public static final int drugplan_value4=0x7f070080;
			
			public static final int tableRow11=0x7f0700c6;
			public static final int editText1=0x7f070026;
			public static final int tableRow12=0x7f0700c5;
			public static final int editText2=0x7f070028;
			
			public static final int tableRow13=0x7f0700c9;
			public static final int editText3=0x7f07002a;
			
			public static final int tableRow14=0x7f0700cb;
			public static final int imageView2=0x7f07008a;
			
			public static final int tableRow15=0x7f0700ce;
			public static final int editText4=0x7f07002b;
			
			public static final int imageView3=0x7f0700b5;
			public static final int imageView4=0x7f0700b6;
			
			public static final int editText_message=0x7f070065;
			public static final int editText_subject=0x7f070064;
			public static final int editText_login=0x7f07008b;
			public static final int editText_value=0x7f070046;
			public static final int editText_tabletsunit=0x7f07005e;
			public static final int editText_remark=0x7f070015;
			public static final int editText_ie=0x7f070013;
			public static final int editText_glucose=0x7f07000c;
			
			public static final int editText_be=0x7f070010;
			
			public static final int grid_item_day=0x7f070082;
			public static final int grid_item_image=0x7f070078;
		
			public static final int grid_item_time=0x7f070079;
			public static final int grid_item_value=0x7f07007a;
			public static final int grid_item_text=0x7f07007b;
		
			public static final int grid_item_title=0x7f070076;
			
			public static final int horizontal=0x7f070000;
			
			public static final int ifactor=0x7f07006a;
			
			public static final int imageView1=0x7f070084;
			
			public static final int imageView_main=0x7f07001f;
			public static final int imageView_title_logo=0x7f0700b9;
			public static final int images=0x7f07004d;
			
			public static final int include_input_ok_cancel=0x7f070054;
			public static final int insulin_calculate=0x7f07006c;
			
			public static final int insulinAnswer=0x7f070072;
			
			public static final int kh_zucker=0x7f070068;
			public static final int textView5_value=0x7f070041;
			public static final int linearLayout_base=0x7f07008f;
			
			public static final int linearLayout_base_footer=0x7f070090;
			public static final int linearLayout_seekbars=0x7f0700b3;
			
			public static final int linearLayout_input=0x7f070020;
			public static final int tableRow5=0x7f070052;
			public static final int textView2_value=0x7f07003e;
			public static final int textView1_value=0x7f07003d;
			public static final int tableRow7=0x7f070058;
			public static final int tableRow6=0x7f070053;
			public static final int tableRow10=0x7f070060;
		
			public static final int message_checkbox=0x7f070085;
			public static final int message_date=0x7f070089;
			public static final int message_title=0x7f070086;
			public static final int message_subtitle=0x7f070088;
			public static final int message_text=0x7f070097;
			public static final int message_subject=0x7f070096;
			public static final int message_image=0x7f070087;
			public static final int message_sender_receiver=0x7f070095;
			public static final int message_sender_receiver_text=0x7f070094;
			
			public static final int pager=0x7f0700b1;
			
			public static final int quantity=0x7f070069;
			
			
			public static final int radio0=0x7f0700a5;
			public static final int radio1=0x7f0700a6;
			public static final int radio2=0x7f0700a7;
			public static final int radioGroup1=0x7f0700a3;
			public static final int relativeLayout1=0x7f070005;
			
			public static final int report_chart=0x7f070045;
			
			public static final int scrollView1=0x7f07008e;
			public static final int seekBar1=0x7f07009a;
			public static final int seekBar2=0x7f07009b;
			public static final int seekBar3=0x7f07009c;
			public static final int seekBar4=0x7f07009d;
			public static final int seekBar5=0x7f07009e;
			public static final int seekBar6=0x7f07009f;
			public static final int spinner1=0x7f070022;
			public static final int spinner2=0x7f070024;
			public static final int spinner_alarm=0x7f0700c7;
			public static final int spinner_group=0x7f07000a;
			public static final int spinner_info=0x7f070049;
			
			public static final int spinner_insulin=0x7f070017;
			public static final int spinner_recipient=0x7f070062;
			public static final int spinner_type=0x7f07000e;
			public static final int tableLayout1=0x7f0700a9;
			public static final int tableRow1=0x7f07001c;
			
			public static final int tableRow_insulinunit=0x7f070057;
			public static final int tableRow_tabletsunit=0x7f07005c;
			public static final int tableRow2=0x7f07004f;
			public static final int tableRow3=0x7f070055;
			public static final int tableRow4=0x7f070051;
			
			public static final int TextView1=0x7f0700b8;
			public static final int textView1=0x7f07002d;
		
			public static final int tableRow_ok_cancel=0x7f070092;
			public static final int textView2=0x7f070032;
			public static final int textView3_value=0x7f07003f;
			public static final int textView3=0x7f07002f;
			public static final int textView4_value=0x7f070042;
			public static final int textView4=0x7f070034;
			public static final int textView5=0x7f070037;
			public static final int textView6_value=0x7f070044;
			public static final int textView6=0x7f070040;
			public static final int textView_basis_weight=0x7f070067;
		
			public static final int TextViewBackup=0x7f0700cc;
			public static final int textView_diastolic=0x7f070027;
			public static final int textViewKH=0x7f07006f;
			public static final int textView_recipient=0x7f070061;
			public static final int TextView01=0x7f0700aa;
			public static final int textView8=0x7f070043;
			public static final int textView_ie=0x7f070012;
			public static final int textView_totalBE = 0x7f070071;
			public static final int textView_kh = 0x7f07006e;
			public static final int textView_quantity = 0x7f07006d;
			public static final int textView_info = 0x7f070048;
			public static final int textView_insulin_factor = 0x7f07006b;
			public static final int textView9 = 0x7f0700cf;
			
			public static final int textViewtotalBE=0x7f070070;
			public static final int textView_subject=0x7f070063;
			public static final int textView_systolic=0x7f070025;
			public static final int textView_type=0x7f07000d;
			
			public static final int triangle=0x7f070003;
			
			public static final int underline=0x7f070004;
			
			public static final int titles=0x7f0700b0;
			public static final int vertical=0x7f070001;
			public static final int view1=0x7f07003c;
			public static final int videoView1=0x7f0700b4;
			public static final int webview=0x7f07004e;
			public static final int TableLayout1=0x7f07001b;
			
			public static final int textView_glucoseUnit=0x7f070016;
			
			public static final int insulin_answer=0x7f070073;
			
			public static final int textView_kh_sugar=0x7f070074;
			
			public static final int GridItem=0x7f070075;
			public static final int GridView1=0x7f0700b7;
			public static final int LinearLayout1=0x7f07001a;
			public static final int RadioButton01=0x7f0700a4;
			public static final int RadioButton02=0x7f0700a8;
			public static final int RelativeLayout1=0x7f07007c;
			public static final int TableLayout_ok_cancel=0x7f070091;
			public static final int View01=0x7f0700bf;
			public static final int View02=0x7f0700c1;
			public static final int View03=0x7f0700c4;
			public static final int View04=0x7f0700ca;
			public static final int button_insert_diabetes=0x7f0700d1;
			public static final int include1=0x7f070019;
			public static final int include2=0x7f070018;
			public static final int linearLayout1=0x7f07002c;
			public static final int linearLayout2=0x7f070031;
			public static final int spinner_tablets=0x7f07005b;
			public static final int tableRow_insulin=0x7f070056;
			public static final int tableRow_tablets=0x7f070059;
			public static final int tableRow_type=0x7f070050;
			public static final int textView7=0x7f0700a1;
			public static final int textView_be=0x7f07000f;
			public static final int textView_glucose=0x7f07000b;
			public static final int textView_group=0x7f070009;
			public static final int textView_insulin=0x7f070011;
			public static final int textView_location=0x7f070021;
			public static final int textView_position=0x7f070023;
			public static final int textView_powered=0x7f07008d;
			public static final int textView_pulse=0x7f070029;
			public static final int textView_question=0x7f0700a2;
			public static final int textView_remark=0x7f070014;
			public static final int textView_tablets=0x7f07005a;
			public static final int textView_tabletsunit=0x7f07005d;
			public static final int textView_tabletsunit2=0x7f07005f;
			public static final int textView_title=0x7f0700ba;
			public static final int textView_unit=0x7f070047;
			public static final int textView_zeit=0x7f070006;
			public static final int toggleButton_alarm=0x7f0700c8;
		
	}

	public static final class integer {
		public static final int default_circle_indicator_orientation=0x7f0a0000;
		public static final int default_title_indicator_footer_indicator_style=0x7f0a0001;
	}

	
	public static final class layout {
		public static final int assistant_footer=0x7f030002;
		
		public static final int ass_input=0x7f030001;
		public static final int base_input=0x7f030003;
		public static final int bmi_calculator=0x7f030005;
		
		
		public static final int blood_pressure=0x7f030004;
		
		public static final int convertion=0x7f030006;
		public static final int day_list_action_bar=0x7f030007;
		
		public static final int dayreport=0x7f030008;
		public static final int dialog_edit=0x7f030009;
		public static final int dialog_remark=0x7f03000a;
		public static final int images=0x7f03000b;
		public static final int info_page=0x7f03000c;
		public static final int input=0x7f03000d;
		public static final int input_message=0x7f030010;
		public static final int input_diabetes=0x7f03000e;
		public static final int input_diabetes2=0x7f03000f;
		public static final int insulin_calculator=0x7f030011;
		public static final int list_item_day=0x7f030016;
			public static final int list_ass_item=0x7f030012;
			public static final int list_drugplan_header=0x7f030013;
	
				public static final int list_drugplan_item=0x7f030014;
				public static final int list_item=0x7f030015;
				public static final int list_message_item=0x7f030018;
				public static final int list_medical_item=0x7f030017;
				public static final int list_tools_item=0x7f030019;
				public static final int login=0x7f03001a;
				
				
				public static final int main=0x7f03001b;
				public static final int masterpage=0x7f03001c;
				
				public static final int masterpage_start=0x7f03001d;
				public static final int masterpageexpandablelist=0x7f03001e;
				public static final int masterpagelist=0x7f03001f;
				public static final int output_message=0x7f030021;
				public static final int photo_item=0x7f030022;
				public static final int question_input=0x7f030023;
				
				public static final int question_page=0x7f030024;
				public static final int questions=0x7f030025;
				
				public static final int report_page=0x7f030027;
				public static final int report=0x7f030026;
				public static final int seekbar_input=0x7f030029;
				public static final int splash=0x7f03002b;
				public static final int start=0x7f03002c;
				public static final int titlebar=0x7f03002e;
				public static final int tools_database=0x7f03002f;
					public static final int test=0x7f03002d;
					public static final int tools_demodata=0x7f030030;
				public static final int activity_main=0x7f030000;
				public static final int ok_cancel_buttons=0x7f030020;
				public static final int save_assistant=0x7f030028;
				public static final int setting_list=0x7f03002a;
				public static final int vpi__tab=0x7f030031;
	}

		public static final class raw {
			
			public static final int about=0x7f060000;
			public static final int imprint=0x7f060001;
			public static final int insulin=0x7f060002;
			public static final int main=0x7f060003;
			public static final int splash=0x7f060004;
			public static final int tablets=0x7f060005;
		}
	
	public static final class string {
		
		public static final int HbA1c=0x7f0d00d2;
		public static final int Email_address=0x7f0d00c3;
		public static final int FAQ=0x7f0d003d;
		public static final int SMS_number=0x7f0d00c4;
		public static final int alarm=0x7f0d0048;
		public static final int age=0x7f0d005e;
		public static final int app_name=0x7f0d0001;
		public static final int assistant=0x7f0d001f;
		
		public static final int authority=0x7f0d0002;
		public static final int basis_weight=0x7f0d0061;
		public static final int be_menge=0x7f0d0066;
		
		public static final int bloodpressure=0x7f0d0022;
		
		public static final int breadunit=0x7f0d0040;
		public static final int bmi=0x7f0d0045;
		
		public static final int bmi_short=0x7f0d0046;
		public static final int bodysize=0x7f0d003f;
		
		public static final int breadunit_unit=0x7f0d00ce;
		
		public static final int calories_unit=0x7f0d00de;
		public static final int clean=0x7f0d009a;
		
		public static final int calculate=0x7f0d0060;
		public static final int calculator=0x7f0d0029;
		
		public static final int calculator_bmi=0x7f0d0032;
		public static final int calculator_insulin=0x7f0d0031;
		public static final int calories=0x7f0d0044;
		
		public static final int clean_database=0x7f0d009b;
		public static final int communication=0x7f0d000f;
		
		public static final int community=0x7f0d003a;
		public static final int conversion=0x7f0d0039;
		
		public static final int count=0x7f0d00a2;
		
		public static final int diagramm=0x7f0d0026;
		
		public static final int diarrhea=0x7f0d008b;
		public static final int date=0x7f0d0069;
		
		public static final int displayname=0x7f0d0075;
		public static final int diastolic=0x7f0d007a;
		public static final int diastolicDef=0x7f0d007e;
		public static final int dizzy=0x7f0d0085;
		
		public static final int drugs=0x7f0d002a;
		
		public static final int drugplan=0x7f0d00b8;
		
		public static final int about=0x7f0d002c;
		public static final int settings=0x7f0d002b;
		public static final int settings_conversion=0x7f0d0034;
		
		public static final int diary=0x7f0d0024;
		
		public static final int diary_chart=0x7f0d0025;
		
		public static final int empty=0x7f0d00ca;
		
		public static final int emptyList=0x7f0d0049;
		
		public static final int from=0x7f0d0077;
		public static final int general_condition=0x7f0d0095;
		
		public static final int glucose=0x7f0d0042;
		public static final int glucose_limits=0x7f0d0043;
		public static final int good=0x7f0d0083;
		
		public static final int heigth=0x7f0d005d;
		public static final int higherLimit=0x7f0d0072;
		public static final int hint=0x7f0d006b;
		
		public static final int ie_menge=0x7f0d0068;
		public static final int insulin_factor=0x7f0d0064;
		public static final int insulin_unit=0x7f0d00cf;
		public static final int insulin=0x7f0d0041;
		
		public static final int input=0x7f0d000d;
		
		public static final int input_sport=0x7f0d0018;
		public static final int itching=0x7f0d0090;
		
		public static final int info=0x7f0d003b;
		
		public static final int input_diabetes = 0x7f0d0015;
		public static final int input_message = 0x7f0d001e;
		public static final int input_bloodpressure = 0x7f0d0017;
		public static final int input_photo = 0x7f0d001c;
		public static final int input_assistant = 0x7f0d0016;
		
		public static final int input_skin_rating = 0x7f0d001d;
		public static final int input_bmi = 0x7f0d001b;
		public static final int input_height = 0x7f0d001a;
		
		public static final int input_weight = 0x7f0d0019;
		public static final int output = 0x7f0d000e;
		public static final int output_photo = 0x7f0d0014;
		public static final int receiver = 0x7f0d00ad;
		public static final int sender = 0x7f0d00ac;
	
		public static final int backup=0x7f0d00b9;
		public static final int delete_data=0x7f0d00b6;
		
		public static final int limit_lower_glucose=0x7f0d00c9;
		public static final int limit_upper_glucose=0x7f0d00c8;
		public static final int loading=0x7f0d004a;
		public static final int location=0x7f0d008e;
		public static final int average=0x7f0d00cd;
		
		public static final int menu_delete=0x7f0d004d;
		public static final int menu_exit=0x7f0d004f;
		public static final int normalLimit=0x7f0d0073;
		public static final int menu_insert=0x7f0d004c;
		
		public static final int total=0x7f0d006e;
		public static final int menu_scan=0x7f0d004e;
		public static final int menu_sort=0x7f0d004b;
		public static final int glucose_unit_mg=0x7f0d00d0;
		public static final int glucose_unit_mmol=0x7f0d00d1;
		
		public static final int menu_ass1=0x7f0d0051;
		public static final int menu_ass2=0x7f0d0052;
		public static final int menu_filter=0x7f0d0050;
		public static final int menu_changeEndDate=0x7f0d0054;
		
		public static final int menu_timespan=0x7f0d0053;
		
		public static final int min=0x7f0d006f;
		
		public static final int headache=0x7f0d0084;
		public static final int imprint=0x7f0d003c;
		
		public static final int kh=0x7f0d006d;
		public static final int kh_menge=0x7f0d0065;
		
		public static final int kh_sugar=0x7f0d0062;
		public static final int key=0x7f0d0058;
		
		public static final int insertKey=0x7f0d0056;
		public static final int no=0x7f0d0080;
		
		public static final int recipient = 0x7f0d00ae;
		public static final int tablets = 0x7f0d0047;
		public static final int normal = 0x7f0d0081;
		public static final int urgent = 0x7f0d0094;
		public static final int user_manual = 0x7f0d003e;
		public static final int info_user_manual = 0x7f0d0038;
		public static final int pain = 0x7f0d0093;
		public static final int question01 = 0x7f0d008c;
		public static final int question02 = 0x7f0d008d;
		public static final int pulse=0x7f0d007b;
		public static final int pulseDef=0x7f0d007c;
		
		public static final int prev=0x7f0d00cb;
		
		public static final int redness=0x7f0d0092;
		public static final int remark=0x7f0d006c;
		public static final int sport=0x7f0d0021;
		public static final int sickness=0x7f0d0086;
		
		public static final int settings_heigth=0x7f0d0033;
		public static final int reachDatabaseLimits=0x7f0d00bb;
		
		public static final int bad=0x7f0d0082;
		public static final int very_bad=0x7f0d0089;
		public static final int weep=0x7f0d0091;
		public static final int very_good=0x7f0d008a;
		public static final int older_than = 0x7f0d0099;
		public static final int save_in_assistant = 0x7f0d0097;
		public static final int saved = 0x7f0d0098;
		public static final int download_values = 0x7f0d009f;
		public static final int newerthan = 0x7f0d009e;
		public static final int check = 0x7f0d00a1;

		public static final int error_saved = 0x7f0d00a0;

		public static final int wound_size = 0x7f0d0096;
		
		public static final int systolic=0x7f0d0079;
		public static final int systolicDef=0x7f0d007d;
		
		public static final int type=0x7f0d005a;
		public static final int time=0x7f0d006a;
		
		public static final int tools=0x7f0d0010;

		public static final int units=0x7f0d0076;
		
		public static final int wrongvalue=0x7f0d0059;
		
		public static final int wrongKey=0x7f0d0057;
		
		public static final int weight=0x7f0d005c;
	
		public static final int diabetes=0x7f0d0020;
		public static final int delete_message=0x7f0d00b5;
		public static final int preferenceUnit=0x7f0d00c6;
		
		public static final int message_glucose_limit_exceeded=0x7f0d00c5;
		public static final int setLimits=0x7f0d00c7;
		
		public static final int alarm_message=0x7f0d00b4;
		public static final int alarm_time=0x7f0d00b3;
		public static final int appwidget_prefix_default=0x7f0d0006;
		public static final int be_round=0x7f0d0067;
		public static final int bmi_unit=0x7f0d00dd;
		public static final int download=0x7f0d009d;
		public static final int download_message=0x7f0d00b2;
		public static final int download_person=0x7f0d00b1;
		public static final int functionAvailableFull=0x7f0d00bc;
		public static final int functionAvailablePro=0x7f0d00bd;
		public static final int functionNotAvailable=0x7f0d00be;
		public static final int gender=0x7f0d005f;
		public static final int hair_loss=0x7f0d0087;
		public static final int height_centimeter=0x7f0d00da;
		public static final int height_feet=0x7f0d00d9;
		public static final int height_inches=0x7f0d00dc;
		public static final int height_meter=0x7f0d00db;
		public static final int hello=0x7f0d0000;
		public static final int info_about=0x7f0d0035;
		public static final int info_faq=0x7f0d0037;
		public static final int info_imprint=0x7f0d0036;
		public static final int lowerLimit=0x7f0d0071;
		public static final int mailbox=0x7f0d00b7;
		public static final int max=0x7f0d0070;
		public static final int menu_import_default=0x7f0d0055;
		public static final int message=0x7f0d00b0;
		public static final int next=0x7f0d00cc;
		public static final int notifications=0x7f0d00bf;
		public static final int notifications_email=0x7f0d00c1;
		public static final int notifications_send=0x7f0d00c0;
		public static final int notifications_sms=0x7f0d00c2;
		public static final int notsupported=0x7f0d0074;
		public static final int output_chart=0x7f0d0013;
		public static final int output_diary=0x7f0d0011;
		public static final int output_statistic=0x7f0d0012;
		public static final int percent=0x7f0d00d3;
		public static final int photo=0x7f0d0023;
		public static final int position=0x7f0d008f;
		public static final int powered=0x7f0d0004;
		public static final int powered_url=0x7f0d0005;
		public static final int quantity=0x7f0d0063;
		public static final int restore=0x7f0d00ba;
		public static final int skin_rating=0x7f0d0028;
		public static final int statistics=0x7f0d0027;
		public static final int subject=0x7f0d00af;
		public static final int table10=0x7f0d00a3;
		public static final int table11=0x7f0d00a4;
		public static final int table20=0x7f0d0007;
		public static final int table21=0x7f0d00a5;
		public static final int table30=0x7f0d0008;
		public static final int table31=0x7f0d00a6;
		public static final int table40=0x7f0d0009;
		public static final int table41=0x7f0d00a7;
		public static final int table50=0x7f0d000a;
		public static final int table51=0x7f0d00a8;
		public static final int table60=0x7f0d000b;
		public static final int table61=0x7f0d00a9;
		public static final int table70=0x7f0d000c;
		public static final int table71=0x7f0d00aa;
		public static final int table81=0x7f0d00ab;
		public static final int tiredness=0x7f0d0088;
		public static final int title=0x7f0d0003;
		public static final int to=0x7f0d0078;
		public static final int tools_calculator=0x7f0d0030;
		public static final int tools_database=0x7f0d009c;
		public static final int tools_drugs=0x7f0d002f;
		public static final int tools_info=0x7f0d002d;
		public static final int tools_settings=0x7f0d002e;
		public static final int tu=0x7f0d00d4;
		public static final int value=0x7f0d005b;
		public static final int weight_grams=0x7f0d00d6;
		public static final int weight_kilograms=0x7f0d00d5;
		public static final int weight_pounds=0x7f0d00d8;
		public static final int weight_stone=0x7f0d00d7;
		public static final int yes=0x7f0d007f;
		
	}
	
	public static final class style {
		public static final int Theme_PageIndicatorDefaults=0x7f0c0000;
		public static final int Widget=0x7f0c0001;
		public static final int Widget_CirclePageIndicator=0x7f0c0002;
		public static final int Widget_TitlePageIndicator=0x7f0c0003;
		public static final int Widget_TabPageIndicator=0x7f0c0004;
		public static final int Widget_TabPageIndicator_Text=0x7f0c0005;
		public static final int TextAppearance_TabPageIndicator=0x7f0c0006;
		public static final int CustomWindowTitleText=0x7f0c0009;
		public static final int CustomWindowTitleBackground=0x7f0c000e;
		public static final int CustomWindowTitle=0x7f0c000f;
		public static final int Widget_ListView=0x7f0c0010;
		public static final int MyOwnListSeperatorTextViewStyle=0x7f0c0011;
		public static final int Widget_ExpandableListView=0x7f0c0012;
		public static final int Theme_Black_IK=0x7f0c0007;
		public static final int InputMainText = 0x7f0c0014;
		public static final int InputUnitText = 0x7f0c0015;
		public static final int TitleNameStyle = 0x7f0c0013;
		public static final int spinnerItemStyle=0x7f0c000d;
		public static final int imageButtonBackgroundStyle=0x7f0c0008;
		public static final int textStandardColor=0x7f0c000a;
		public static final int textStandard=0x7f0c000b;
		public static final int textStandardSmall=0x7f0c000c;
		
		public static final int AppTheme = 0x7f0c0016;

	}
	
	public static final class styleable {
		
		public static final int CirclePageIndicator_centered=0;
		
		public static final int CirclePageIndicator_fillColor=1;
		
		public static final int CirclePageIndicator_orientation=2;
		
		public static final int CirclePageIndicator_radius=3;
		
		public static final int CirclePageIndicator_snap=4;
		public static final int CirclePageIndicator_strokeColor=5;
		public static final int CirclePageIndicator_strokeWidth=6;
		public static final int[] CirclePageIndicator={
			0x7f010004, 0x7f010005, 0x7f010006,
			0x7f010007, 0x7f010008, 0x7f010009, 
			0x7f01000a
			};
		
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=1;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=2;
		public static final int ViewPagerIndicator_vpiTabTextStyle=3;
		public static final int[] ViewPagerIndicator={
			0x7f010000, 0x7f010001,
			0x7f010002, 0x7f010003
			};
		
		public static final int TitlePageIndicator_clipPadding=0;
		public static final int TitlePageIndicator_footerColor=1;
		public static final int TitlePageIndicator_footerIndicatorHeight=4;
		public static final int TitlePageIndicator_footerIndicatorStyle=3;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=5;
		public static final int TitlePageIndicator_footerLineHeight=2;
		public static final int TitlePageIndicator_footerPadding=6;
		public static final int TitlePageIndicator_selectedBold=8;
		public static final int TitlePageIndicator_selectedColor=7;
		public static final int TitlePageIndicator_textColor=9;
		public static final int TitlePageIndicator_textSize=10;
		public static final int TitlePageIndicator_titlePadding=11;
		public static final int TitlePageIndicator_topPadding=12;
		public static final int[] TitlePageIndicator={
			0x7f01000b, 0x7f01000c, 0x7f01000d,
			0x7f01000e, 0x7f01000f, 0x7f010010, 
			0x7f010011, 0x7f010012, 0x7f010013, 
			0x7f010014, 0x7f010015, 0x7f010016,
			0x7f010017
			};

	}

	public static final class xml {
		public static final int preferences=0x7f050000;
	}


}
