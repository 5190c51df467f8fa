package app.config;

/**
 * Each constant copies the ParamKeys field of the same number. Numbers have gaps, so look up by
 * name, not position.
 */
public class ResourceIds {
	public static final int WG1	=	ParamKeys.s_wg1;
	public static final int WG3	=	ParamKeys.s_wg3;
	public static final int WG5	=	ParamKeys.s_wg5;
	public static final int WG6	=	ParamKeys.s_wg6;
	/**
	 * WG109 is declared out of numeric order. Declaration order carries no meaning here.
	 */
	public static final int WG109	=	ParamKeys.s_wg109;
	public static final int WG7	=	ParamKeys.s_wg7;
	public static final int WG8	=	ParamKeys.s_wg8;
	public static final int WG9	=	ParamKeys.s_wg9;
	public static final int WG10	=	ParamKeys.s_wg10;
	public static final int WG11	=	ParamKeys.s_wg11;
	public static final int WG16	=	ParamKeys.s_wg16;
	public static final int WG25	=	ParamKeys.s_wg25;
	public static final int WG29	=	ParamKeys.s_wg29;
	public static final int WG30	=	ParamKeys.s_wg30;
	public static final int WG31	=	ParamKeys.s_wg31;
	public static final int WG32	=	ParamKeys.s_wg32;
	public static final int WG33	=	ParamKeys.s_wg33;
	public static final int WG34	=	ParamKeys.s_wg34;
	public static final int WG35	=	ParamKeys.s_wg35;
	public static final int WG36	=	ParamKeys.s_wg36;
	public static final int WG37	=	ParamKeys.s_wg37;
	public static final int WG38	=	ParamKeys.s_wg38;
	public static final int WG39	=	ParamKeys.s_wg39;
	public static final int WG40	=	ParamKeys.s_wg40;
	public static final int WG41	=	ParamKeys.s_wg41;
	public static final int WG42	=	ParamKeys.s_wg42;
	public static final int WG43	=	ParamKeys.s_wg43;
	public static final int WG44	=	ParamKeys.s_wg44;
	public static final int WG45	=	ParamKeys.s_wg45;
	public static final int WG46	=	ParamKeys.s_wg46;
	public static final int WG47	=	ParamKeys.s_wg47;
	public static final int WG49	=	ParamKeys.s_wg49;
	public static final int WG50	=	ParamKeys.s_wg50;
	public static final int WG51	=	ParamKeys.s_wg51;
	public static final int WG52	=	ParamKeys.s_wg52;
	public static final int WG53	=	ParamKeys.s_wg53;
	public static final int WG54	=	ParamKeys.s_wg54;
	public static final int WG55	=	ParamKeys.s_wg55;
	public static final int WG56	=	ParamKeys.s_wg56;
	public static final int WG57	=	ParamKeys.s_wg57;
	public static final int WG58	=	ParamKeys.s_wg58;
	/**
	 * WG58_2 maps to its own ParamKeys field, separate from WG58.
	 */
	public static final int WG58_2 = ParamKeys.s_wg58_2 ;
	public static final int WG59	=	ParamKeys.s_wg59;
	public static final int WG64	=	ParamKeys.s_wg64;
	public static final int WG65	=	ParamKeys.s_wg65;
	public static final int WG66	=	ParamKeys.s_wg66;
	public static final int WG68	=	ParamKeys.s_wg68;
	public static final int WG69	=	ParamKeys.s_wg69;
	public static final int WG70	=	ParamKeys.s_wg70;
	public static final int WG71	=	ParamKeys.s_wg71;
	public static final int WG72	=	ParamKeys.s_wg72;
	public static final int WG73	=	ParamKeys.s_wg73;
	public static final int WG74	=	ParamKeys.s_wg74;
	public static final int WG75	=	ParamKeys.s_wg75;
	public static final int WG76	=	ParamKeys.s_wg76;
	public static final int WG77	=	ParamKeys.s_wg77;
	public static final int WG78	=	ParamKeys.s_wg78;
	public static final int WG79	=	ParamKeys.s_wg79;
	public static final int WG80	=	ParamKeys.s_wg80;
	public static final int WG81	=	ParamKeys.s_wg81;
	public static final int WG82	=	ParamKeys.s_wg82;
	public static final int WG83	=	ParamKeys.s_wg83;
	/**
	 * WG103 follows WG83 only by declaration position.
	 */
	public static final int WG103	=	ParamKeys.s_wg103;
	public static final int WG84	=	ParamKeys.s_wg84;
	public static final int WG85	=	ParamKeys.s_wg85;
	public static final int WG86	=	ParamKeys.s_wg86;
	public static final int WG87	=	ParamKeys.s_wg87;
	public static final int WG88	=	ParamKeys.s_wg88;
	public static final int WG89	=	ParamKeys.s_wg89;
	public static final int WG90	=	ParamKeys.s_wg90;
	public static final int WG91	=	ParamKeys.s_wg91;
	public static final int WG92	=	ParamKeys.s_wg92;
	public static final int WG93	=	ParamKeys.s_wg93;
	public static final int WG94	=	ParamKeys.s_wg94;
	public static final int WG95	=	ParamKeys.s_wg95;
	public static final int WG96	=	ParamKeys.s_wg96;
	public static final int WG97	=	ParamKeys.s_wg97;
	public static final int WG98	=	ParamKeys.s_wg98;
	public static final int WG99	=	ParamKeys.s_wg99;
	public static final int WG100	=	ParamKeys.s_wg100;
	public static final int WG101	=	ParamKeys.s_wg101;
	public static final int WG102	=	ParamKeys.s_wg102;
	public static final int WG106	=	ParamKeys.s_wg106;
	public static final int WG107	=	ParamKeys.s_wg107;
	public static final int WG108	=	ParamKeys.s_wg108;
	public static final int WG110	=	ParamKeys.s_wg110;
	public static final int WG111	=	ParamKeys.s_wg111;
	public static final int WG112	=	ParamKeys.s_wg112;
	public static final int WG113	=	ParamKeys.s_wg113;
	public static final int WG114	=	ParamKeys.s_wg114;
	public static final int WG115	=	ParamKeys.s_wg115;
	public static final int WG116	=	ParamKeys.s_wg116;
	public static final int WG117	=	ParamKeys.s_wg117;
	public static final int WG118	=	ParamKeys.s_wg118;
	public static final int WG119	=	ParamKeys.s_wg119;
	public static final int WG120	=	ParamKeys.s_wg120;
	public static final int WG121	=	ParamKeys.s_wg121;
	public static final int WG122	=	ParamKeys.s_wg122;
	public static final int WG123	=	ParamKeys.s_wg123;
	public static final int WG124	=	ParamKeys.s_wg124;
	public static final int WG126	=	ParamKeys.s_wg126;
	public static final int WG127	=	ParamKeys.s_wg127;
	public static final int WG128	=	ParamKeys.s_wg128;
	public static final int WG129	=	ParamKeys.s_wg129;
	public static final int WG130	=	ParamKeys.s_wg130;
	public static final int WG131	=	ParamKeys.s_wg131;
	public static final int WG132	=	ParamKeys.s_wg132;
	/**
	 * WG134 is declared before WG133. Neither value depends on the other.
	 */
	public static final int WG134	=	ParamKeys.s_wg134;
	public static final int WG133	=	ParamKeys.s_wg133;
	public static final int WG135	=	ParamKeys.s_wg135;
	public static final int WG136	=	ParamKeys.s_wg136;

}
