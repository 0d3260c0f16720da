/*
 * Holds two kinds of data and no code: 206 int constants with small values from 0 to 126, and 27
 * int arrays whose elements each run in ascending order. The ints are compile-time constants that
 * javac copies into every reader, so a changed value takes effect only once readers are
 * recompiled. The arrays are built once, when the class is initialized, and are read from here at
 * run time. No declaration here ties a given int to a given array.
 */
package app.resources.ids;

public final class StyleableAttrs {
  /**
   * Values repeat freely: STYLEABLE_INT_001, STYLEABLE_INT_014 and STYLEABLE_INT_018 all hold 2,
   * and STYLEABLE_INT_005, STYLEABLE_INT_007 and STYLEABLE_INT_009 all hold 0. At run time equal
   * constants cannot be told apart, and one switch could not use two of them as case labels.
   */
  public static final int STYLEABLE_INT_001 = 2;

  public static final int STYLEABLE_INT_002 = 15;

  public static final int STYLEABLE_INT_003 = 7;

  public static final int STYLEABLE_INT_004 = 3;

  public static final int STYLEABLE_INT_005 = 0;

  public static final int STYLEABLE_INT_006 = 16;

  public static final int STYLEABLE_INT_007 = 0;

  public static final int STYLEABLE_INT_008 = 3;

  public static final int STYLEABLE_INT_009 = 0;

  public static final int STYLEABLE_INT_010 = 4;

  public static final int STYLEABLE_INT_011 = 1;

  public static final int STYLEABLE_INT_012 = 17;

  public static final int STYLEABLE_INT_013 = 5;

  public static final int STYLEABLE_INT_014 = 2;

  public static final int STYLEABLE_INT_015 = 18;

  public static final int STYLEABLE_INT_016 = 0;

  public static final int STYLEABLE_INT_017 = 12;

  public static final int STYLEABLE_INT_018 = 2;

  public static final int STYLEABLE_INT_019 = 6;

  public static final int STYLEABLE_INT_020 = 3;

  public static final int STYLEABLE_INT_021 = 19;

  public static final int STYLEABLE_INT_022 = 6;

  public static final int STYLEABLE_INT_023 = 19;

  public static final int STYLEABLE_INT_024 = 7;

  public static final int STYLEABLE_INT_025 = 4;

  public static final int STYLEABLE_INT_026 = 20;

  public static final int STYLEABLE_INT_027 = 8;

  public static final int STYLEABLE_INT_028 = 5;

  public static final int STYLEABLE_INT_029 = 21;

  public static final int STYLEABLE_INT_030 = 3;

  public static final int STYLEABLE_INT_031 = 1;

  public static final int STYLEABLE_INT_032 = 6;

  public static final int STYLEABLE_INT_033 = 22;

  public static final int STYLEABLE_INT_034 = 5;

  public static final int STYLEABLE_INT_035 = 0;

  public static final int STYLEABLE_INT_036 = 7;

  public static final int STYLEABLE_INT_037 = 23;

  public static final int STYLEABLE_INT_038 = 13;

  public static final int STYLEABLE_INT_039 = 1;

  public static final int STYLEABLE_INT_040 = 8;

  public static final int STYLEABLE_INT_041 = 24;

  public static final int STYLEABLE_INT_042 = 1;

  public static final int STYLEABLE_INT_043 = 6;

  public static final int STYLEABLE_INT_044 = 9;

  public static final int STYLEABLE_INT_045 = 25;

  public static final int STYLEABLE_INT_046 = 3;

  public static final int STYLEABLE_INT_047 = 0;

  public static final int STYLEABLE_INT_048 = 10;

  public static final int STYLEABLE_INT_049 = 26;

  public static final int STYLEABLE_INT_050 = 4;

  public static final int STYLEABLE_INT_051 = 1;

  public static final int STYLEABLE_INT_052 = 11;

  public static final int STYLEABLE_INT_053 = 27;

  public static final int STYLEABLE_INT_054 = 10;

  public static final int STYLEABLE_INT_055 = 2;

  public static final int STYLEABLE_INT_056 = 12;

  public static final int STYLEABLE_INT_057 = 28;

  public static final int STYLEABLE_INT_058 = 0;

  public static final int STYLEABLE_INT_059 = 1;

  public static final int STYLEABLE_INT_060 = 27;

  public static final int STYLEABLE_INT_061 = 3;

  public static final int STYLEABLE_INT_062 = 13;

  public static final int STYLEABLE_INT_063 = 29;

  public static final int STYLEABLE_INT_064 = 4;

  public static final int STYLEABLE_INT_065 = 14;

  public static final int STYLEABLE_INT_066 = 2;

  public static final int STYLEABLE_INT_067 = 5;

  public static final int STYLEABLE_INT_068 = 15;

  public static final int STYLEABLE_INT_069 = 0;

  public static final int STYLEABLE_INT_070 = 8;

  public static final int STYLEABLE_INT_071 = 5;

  public static final int STYLEABLE_INT_072 = 4;

  public static final int STYLEABLE_INT_073 = 16;

  public static final int STYLEABLE_INT_074 = 4;

  public static final int STYLEABLE_INT_075 = 0;

  public static final int STYLEABLE_INT_076 = 6;

  public static final int STYLEABLE_INT_077 = 1;

  public static final int STYLEABLE_INT_078 = 1;

  public static final int STYLEABLE_INT_079 = 0;

  public static final int STYLEABLE_INT_080 = 0;

  public static final int STYLEABLE_INT_081 = 11;

  public static final int STYLEABLE_INT_082 = 14;

  public static final int STYLEABLE_INT_083 = 4;

  public static final int STYLEABLE_INT_084 = 2;

  public static final int STYLEABLE_INT_085 = 1;

  public static final int STYLEABLE_INT_086 = 1;

  public static final int STYLEABLE_INT_087 = 25;

  public static final int STYLEABLE_INT_088 = 2;

  public static final int STYLEABLE_INT_089 = 3;

  public static final int STYLEABLE_INT_090 = 2;

  public static final int STYLEABLE_INT_091 = 2;

  public static final int STYLEABLE_INT_092 = 4;

  public static final int STYLEABLE_INT_093 = 3;

  public static final int STYLEABLE_INT_094 = 7;

  public static final int STYLEABLE_INT_095 = 12;

  public static final int STYLEABLE_INT_096 = 4;

  public static final int STYLEABLE_INT_097 = 5;

  public static final int STYLEABLE_INT_098 = 4;

  public static final int STYLEABLE_INT_099 = 0;

  public static final int STYLEABLE_INT_100 = 15;

  public static final int STYLEABLE_INT_101 = 28;

  public static final int STYLEABLE_INT_102 = 14;

  public static final int STYLEABLE_INT_103 = 6;

  public static final int STYLEABLE_INT_104 = 1;

  public static final int STYLEABLE_INT_105 = 5;

  public static final int STYLEABLE_INT_106 = 7;

  public static final int STYLEABLE_INT_107 = 0;

  public static final int STYLEABLE_INT_108 = 2;

  public static final int STYLEABLE_INT_109 = 22;

  public static final int STYLEABLE_INT_110 = 1;

  public static final int STYLEABLE_INT_111 = 13;

  public static final int STYLEABLE_INT_112 = 3;

  /**
   * From here on, several runs are interleaved instead of declared one after another: one climbs
   * 116, 117, 118 up to 126 through STYLEABLE_INT_113, 116, 120, 124 and onward to 149, while
   * another climbs 8, 9, 10 up to 22 through STYLEABLE_INT_114, 117, 121 and onward to 165.
   * Reading down the file therefore does not give the values in order.
   */
  public static final int STYLEABLE_INT_113 = 116;

  public static final int STYLEABLE_INT_114 = 8;

  public static final int STYLEABLE_INT_115 = 1;

  public static final int STYLEABLE_INT_116 = 117;

  public static final int STYLEABLE_INT_117 = 9;

  public static final int STYLEABLE_INT_118 = 2;

  public static final int STYLEABLE_INT_119 = 0;

  public static final int STYLEABLE_INT_120 = 118;

  public static final int STYLEABLE_INT_121 = 10;

  public static final int STYLEABLE_INT_122 = 3;

  public static final int STYLEABLE_INT_123 = 26;

  public static final int STYLEABLE_INT_124 = 119;

  public static final int STYLEABLE_INT_125 = 11;

  public static final int STYLEABLE_INT_126 = 4;

  /**
   * 86 is the only value between 29 and 116; every other constant is either 29 or below or in the
   * run from 116 to 126.
   */
  public static final int STYLEABLE_INT_127 = 86;

  public static final int STYLEABLE_INT_128 = 120;

  public static final int STYLEABLE_INT_129 = 12;

  public static final int STYLEABLE_INT_130 = 5;

  public static final int STYLEABLE_INT_131 = 121;

  public static final int STYLEABLE_INT_132 = 13;

  public static final int STYLEABLE_INT_133 = 10;

  public static final int STYLEABLE_INT_134 = 122;

  public static final int STYLEABLE_INT_135 = 14;

  public static final int STYLEABLE_INT_136 = 11;

  public static final int STYLEABLE_INT_137 = 0;

  public static final int STYLEABLE_INT_138 = 123;

  public static final int STYLEABLE_INT_139 = 15;

  public static final int STYLEABLE_INT_140 = 12;

  public static final int STYLEABLE_INT_141 = 1;

  public static final int STYLEABLE_INT_142 = 124;

  public static final int STYLEABLE_INT_143 = 16;

  public static final int STYLEABLE_INT_144 = 13;

  public static final int STYLEABLE_INT_145 = 2;

  public static final int STYLEABLE_INT_146 = 125;

  public static final int STYLEABLE_INT_147 = 17;

  public static final int STYLEABLE_INT_148 = 14;

  public static final int STYLEABLE_INT_149 = 126;

  public static final int STYLEABLE_INT_150 = 18;

  public static final int STYLEABLE_INT_151 = 15;

  public static final int STYLEABLE_INT_152 = 0;

  public static final int STYLEABLE_INT_153 = 19;

  public static final int STYLEABLE_INT_154 = 15;

  public static final int STYLEABLE_INT_155 = 0;

  public static final int STYLEABLE_INT_156 = 20;

  public static final int STYLEABLE_INT_157 = 0;

  public static final int STYLEABLE_INT_158 = 3;

  public static final int STYLEABLE_INT_159 = 3;

  public static final int STYLEABLE_INT_160 = 21;

  public static final int STYLEABLE_INT_161 = 2;

  public static final int STYLEABLE_INT_162 = 7;

  public static final int STYLEABLE_INT_163 = 1;

  public static final int STYLEABLE_INT_164 = 0;

  public static final int STYLEABLE_INT_165 = 22;

  public static final int STYLEABLE_INT_166 = 3;

  public static final int STYLEABLE_INT_167 = 20;

  public static final int STYLEABLE_INT_168 = 1;

  public static final int STYLEABLE_INT_169 = 4;

  public static final int STYLEABLE_INT_170 = 10;

  public static final int STYLEABLE_INT_171 = 2;

  public static final int STYLEABLE_INT_172 = 1;

  public static final int STYLEABLE_INT_173 = 5;

  public static final int STYLEABLE_INT_174 = 5;

  public static final int STYLEABLE_INT_175 = 3;

  public static final int STYLEABLE_INT_176 = 5;

  public static final int STYLEABLE_INT_177 = 6;

  public static final int STYLEABLE_INT_178 = 3;

  public static final int STYLEABLE_INT_179 = 2;

  public static final int STYLEABLE_INT_180 = 18;

  public static final int STYLEABLE_INT_181 = 7;

  public static final int STYLEABLE_INT_182 = 7;

  public static final int STYLEABLE_INT_183 = 9;

  public static final int STYLEABLE_INT_184 = 0;

  public static final int STYLEABLE_INT_185 = 8;

  public static final int STYLEABLE_INT_186 = 8;

  public static final int STYLEABLE_INT_187 = 2;

  public static final int STYLEABLE_INT_188 = 1;

  public static final int STYLEABLE_INT_189 = 9;

  public static final int STYLEABLE_INT_190 = 17;

  public static final int STYLEABLE_INT_191 = 0;

  public static final int STYLEABLE_INT_192 = 2;

  public static final int STYLEABLE_INT_193 = 2;

  public static final int STYLEABLE_INT_194 = 0;

  public static final int STYLEABLE_INT_195 = 10;

  public static final int STYLEABLE_INT_196 = 9;

  public static final int STYLEABLE_INT_197 = 3;

  public static final int STYLEABLE_INT_198 = 2;

  public static final int STYLEABLE_INT_199 = 11;

  public static final int STYLEABLE_INT_200 = 12;

  public static final int STYLEABLE_INT_201 = 0;

  public static final int STYLEABLE_INT_202 = 0;

  public static final int STYLEABLE_INT_203 = 13;

  public static final int STYLEABLE_INT_204 = 1;

  public static final int STYLEABLE_INT_205 = 14;

  /**
   * Last of the int constants. The arrays below are not constant expressions, so they are not
   * copied into readers: each reader fetches the one array object this class builds when it is
   * initialized, and a write into its elements would be seen by every reader.
   */
  public static final int STYLEABLE_INT_206 = 1;

  /**
   * 29 elements, so valid positions run from 0 to 28; like every array here, its elements ascend.
   * Several values also appear in other arrays at other positions: 2130903454 sits at position 13
   * here but at 3 in STYLEABLE_ARRAY_04, so a position means something only together with its
   * array. Inserting a value at its sorted place shifts every later position by one.
   */
  public static final int[] STYLEABLE_ARRAY_01 = {
    2130903129, 2130903130, 2130903131, 2130903286, 2130903287, 2130903288, 2130903289, 2130903290,
    2130903291, 2130903316, 2130903334, 2130903335, 2130903367, 2130903454, 2130903459, 2130903464,
    2130903465, 2130903467, 2130903487, 2130903509, 2130903619, 2130903679, 2130903722, 2130903727,
    2130903728, 2130903844, 2130903847, 2130903940, 2130903950
  };

  /**
   * STYLEABLE_ARRAY_02 and STYLEABLE_ARRAY_03 hold one element each, so position 0 is their only
   * valid index and any other index throws ArrayIndexOutOfBoundsException.
   */
  public static final int[] STYLEABLE_ARRAY_02 = {16842931};

  public static final int[] STYLEABLE_ARRAY_03 = {16843071};

  /**
   * Six elements, positions 0 to 5; all of them except 2130903254 also appear in
   * STYLEABLE_ARRAY_01.
   */
  public static final int[] STYLEABLE_ARRAY_04 = {
    2130903129, 2130903130, 2130903254, 2130903454, 2130903847, 2130903950
  };

  /**
   * Eight elements; because each array ascends, values below 16843000 always come before the
   * larger ones. 16842994 sits at position 0 here but at position 1 in STYLEABLE_ARRAY_27.
   */
  public static final int[] STYLEABLE_ARRAY_05 = {
    16842994, 2130903174, 2130903175, 2130903602, 2130903603, 2130903676, 2130903804, 2130903805
  };

  /**
   * STYLEABLE_ARRAY_06 and STYLEABLE_ARRAY_07 each hold four elements, one smaller value at
   * position 0 followed by three larger ones, so positions 0 to 3 are valid.
   */
  public static final int[] STYLEABLE_ARRAY_06 = {
    16843033, 2130903828, 2130903937, 2130903938
  };

  public static final int[] STYLEABLE_ARRAY_07 = {
    16843074, 2130903932, 2130903933, 2130903934
  };

  /**
   * Seven elements, all below 16843700; its first value, 16842804, is also the first of
   * STYLEABLE_ARRAY_09.
   */
  public static final int[] STYLEABLE_ARRAY_08 = {
    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };

  /**
   * 22 elements, positions 0 to 21. Its values 2130903428, 2130903437, 2130903884 and 2130903916
   * sit at positions 16, 17, 20 and 21 here but at 12 to 15 in STYLEABLE_ARRAY_23.
   */
  public static final int[] STYLEABLE_ARRAY_09 = {
    16842804, 2130903122, 2130903123, 2130903124, 2130903125, 2130903126, 2130903348, 2130903349,
    2130903350, 2130903351, 2130903353, 2130903354, 2130903355, 2130903356, 2130903368, 2130903402,
    2130903428, 2130903437, 2130903520, 2130903596, 2130903884, 2130903916
  };

  /**
   * The largest array: 127 elements, so positions 0 to 126, and the only one here with more than
   * 30. Two values below 16843000 come first and 125 larger ones follow. The largest int constant
   * above, 126, equals its last valid position; the next longest array, STYLEABLE_ARRAY_24, stops
   * at position 29, so values from 86 up fit no other array here.
   */
  public static final int[] STYLEABLE_ARRAY_10 = {
    16842839, 16842926, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068,
    2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075, 2130903077,
    2130903078, 2130903079, 2130903080, 2130903081, 2130903082, 2130903083, 2130903084, 2130903085,
    2130903086, 2130903087, 2130903088, 2130903089, 2130903090, 2130903091, 2130903092, 2130903093,
    2130903094, 2130903095, 2130903099, 2130903100, 2130903101, 2130903102, 2130903103, 2130903121,
    2130903148, 2130903167, 2130903168, 2130903169, 2130903170, 2130903171, 2130903176, 2130903177,
    2130903211, 2130903219, 2130903261, 2130903262, 2130903263, 2130903264, 2130903265, 2130903266,
    2130903267, 2130903268, 2130903269, 2130903271, 2130903299, 2130903331, 2130903332, 2130903333,
    2130903336, 2130903338, 2130903358, 2130903360, 2130903364, 2130903365, 2130903366, 2130903464,
    2130903482, 2130903598, 2130903599, 2130903600, 2130903601, 2130903604, 2130903605, 2130903606,
    2130903607, 2130903608, 2130903609, 2130903610, 2130903611, 2130903612, 2130903703, 2130903704,
    2130903705, 2130903721, 2130903723, 2130903744, 2130903746, 2130903747, 2130903748, 2130903790,
    2130903791, 2130903792, 2130903793, 2130903818, 2130903819, 2130903852, 2130903895, 2130903896,
    2130903897, 2130903898, 2130903900, 2130903901, 2130903902, 2130903903, 2130903911, 2130903912,
    2130903953, 2130903954, 2130903955, 2130903956, 2130903993, 2130904012, 2130904013, 2130904014,
    2130904015, 2130904016, 2130904017, 2130904018, 2130904019, 2130904020, 2130904021
  };

  /**
   * One element, so only position 0 is valid.
   */
  public static final int[] STYLEABLE_ARRAY_11 = {2130903104};

  /**
   * STYLEABLE_ARRAY_12 and STYLEABLE_ARRAY_13 share a shape, one small value followed by three
   * larger ones; their first values differ by one, 16843016 here and 16843015 there.
   */
  public static final int[] STYLEABLE_ARRAY_12 = {
    16843016, 2130903208, 2130903209, 2130903210
  };

  public static final int[] STYLEABLE_ARRAY_13 = {
    16843015, 2130903172, 2130903178, 2130903179
  };

  /**
   * Nine elements: five below 16843100, then four above 2130903300. 16842927 heads both this array
   * and STYLEABLE_ARRAY_24, one of the few shared values that keeps the same position.
   */
  public static final int[] STYLEABLE_ARRAY_14 = {
    16842927, 16842948, 16843046, 16843047, 16843048, 2130903335, 2130903337, 2130903645,
    2130903800
  };

  /**
   * Two elements, positions 0 and 1.
   */
  public static final int[] STYLEABLE_ARRAY_15 = {16843436, 16843437};

  /**
   * Six elements. Five of them reappear in STYLEABLE_ARRAY_17 at later positions, since that array
   * places 16842754 and 16843014 among them: 16842766 moves from 0 to 1 and 16843156 from 2 to 4.
   */
  public static final int[] STYLEABLE_ARRAY_16 = {
    16842766, 16842960, 16843156, 16843230, 16843231, 16843232
  };

  /**
   * 23 elements, positions 0 to 22: thirteen values below 16843400, then ten above 2130903000.
   */
  public static final int[] STYLEABLE_ARRAY_17 = {
    16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
    16843235, 16843236, 16843237, 16843375, 2130903076, 2130903096, 2130903097, 2130903106,
    2130903285, 2130903475, 2130903476, 2130903683, 2130903799, 2130903957
  };

  /**
   * Nine elements; 16842926 is at position 0 here and at position 1 in STYLEABLE_ARRAY_10.
   */
  public static final int[] STYLEABLE_ARRAY_18 = {
    16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903724, 2130903842
  };

  /**
   * Three elements; 16843126 is at position 0 here and at position 1 in STYLEABLE_ARRAY_22.
   */
  public static final int[] STYLEABLE_ARRAY_19 = {
    16843126, 16843465, 2130903696
  };

  /**
   * Two elements, both above 2130903000.
   */
  public static final int[] STYLEABLE_ARRAY_20 = {
    2130903698, 2130903701
  };

  /**
   * 17 elements, positions 0 to 16; 16842970 is at position 0 here and at 1 in STYLEABLE_ARRAY_25.
   */
  public static final int[] STYLEABLE_ARRAY_21 = {
    16842970, 16843039, 16843296, 16843364, 2130903247, 2130903276, 2130903325, 2130903446,
    2130903478, 2130903521, 2130903740, 2130903741, 2130903788, 2130903789, 2130903843, 2130903848,
    2130903999
  };

  /**
   * Five elements; its last, 2130903722, also appears at position 22 in STYLEABLE_ARRAY_01 and at
   * 17 in STYLEABLE_ARRAY_24, three different positions for one value.
   */
  public static final int[] STYLEABLE_ARRAY_22 = {
    16842930, 16843126, 16843131, 16843362, 2130903722
  };

  /**
   * 16 elements: twelve below 16844200, then the four values it shares with STYLEABLE_ARRAY_09,
   * here at positions 12 to 15.
   */
  public static final int[] STYLEABLE_ARRAY_23 = {
    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
    16843108, 16843692, 16844165, 2130903428, 2130903437, 2130903884, 2130903916
  };

  /**
   * 30 elements, positions 0 to 29. The run 2130903286 to 2130903291 fills positions 5 to 10 here
   * and 3 to 8 in STYLEABLE_ARRAY_01, so code indexing one array cannot reuse positions from the
   * other.
   */
  public static final int[] STYLEABLE_ARRAY_24 = {
    16842927, 16843072, 2130903173, 2130903255, 2130903256, 2130903286, 2130903287, 2130903288,
    2130903289, 2130903290, 2130903291, 2130903619, 2130903620, 2130903636, 2130903646, 2130903677,
    2130903678, 2130903722, 2130903844, 2130903845, 2130903846, 2130903940, 2130903942, 2130903943,
    2130903944, 2130903945, 2130903946, 2130903947, 2130903948, 2130903949
  };

  /**
   * Five elements: two below 16843000, then three above 2130903600.
   */
  public static final int[] STYLEABLE_ARRAY_25 = {
    16842752, 16842970, 2130903699, 2130903700, 2130903926
  };

  /**
   * Three elements, one smaller value followed by two larger ones.
   */
  public static final int[] STYLEABLE_ARRAY_26 = {
    16842964, 2130903132, 2130903133
  };

  /**
   * Three elements, all below 16843000; 16842960 is at position 0 here but at 1 in
   * STYLEABLE_ARRAY_16 and at 2 in STYLEABLE_ARRAY_17.
   */
  public static final int[] STYLEABLE_ARRAY_27 = {
    16842960, 16842994, 16842995
  };
}
