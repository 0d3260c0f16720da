/*
 * Int arrays of ids are paired with int constants that give positions inside them, so code holding
 * one array can read a single entry through a named index instead of a bare number. An index means
 * something only against its own array. The same id can sit at different positions in different
 * arrays, and the arrays share nothing but some values. Every field is static and final. The index
 * fields are compile-time constants that readers inline, while each array is built once when the
 * class initializes. An index has to be below its array's length, or the read throws
 * ArrayIndexOutOfBoundsException.
 */
package app.res.ids;

/**
 * Sets of attribute ids, and the positions of single attributes within those sets.
 * Where a field name starts with a set's name, the position belongs to that set.
 */
public final class StyleableAttributes {

    /**
     * styleableFourteen has nine entries, so its positions run 0 to 8. The styleableFourteenIndex
     * constants here and further down cover every one of them, from Index0 to Index8.
     */
    public static final int styleableFourteenIndex2 = 2;
    /**
     * styleableTwentyFour holds thirty ids, so positions 0 to 29 are valid. Index15 reads its
     * sixteenth entry, 2130903677, and Index16 reads 2130903678.
     */
    public static final int styleableTwentyFourIndex15 = 15;
    /**
     * A field named only indexN plus an ordinal names no set, so the array it indexes is not
     * stated here. index3First through index3Seventh all hold 3 and differ only in name, so each
     * must be judged against the array its user pairs it with.
     */
    public static final int index3First = 3;
    public static final int styleableFourteenIndex3 = 3;
    /**
     * styleableTwentyOne has seventeen entries, giving positions 0 to 16. Index0 reads 16842970,
     * the same id that sits at position 1 of styleableTwentyFive.
     */
    public static final int styleableTwentyOneIndex0 = 0;
    public static final int styleableTwentyFourIndex16 = 16;
    /**
     * An unprefixed 14 fits only arrays with at least fifteen entries: styleableOne, Nine, Ten,
     * Seventeen, TwentyOne, TwentyThree and TwentyFour.
     */
    public static final int index14First = 14;
    public static final int index1First = 1;
    public static final int index3Second = 3;
    public static final int styleableFourteenIndex4 = 4;
    public static final int styleableTwentyOneIndex1 = 1;
    public static final int styleableTwentyFourIndex17 = 17;
    public static final int styleableFourteenIndex5 = 5;
    public static final int styleableTwentyOneIndex2 = 2;
    public static final int styleableTwentyFourIndex18 = 18;
    public static final int index1Second = 1;
    public static final int styleableFourteenIndex6 = 6;
    public static final int styleableTwentyOneIndex3 = 3;
    public static final int styleableTwentyFourIndex19 = 19;
    public static final int index0First = 0;
    public static final int index6First = 6;
    /**
     * Position 17 needs at least eighteen entries. Only styleableOne, Nine, Ten, Seventeen and
     * TwentyFour have that many.
     */
    public static final int index17 = 17;
    public static final int styleableFourteenIndex7 = 7;
    public static final int styleableTwentyOneIndex4 = 4;
    public static final int styleableTwentyFourIndex20 = 20;
    public static final int index12First = 12;
    public static final int index3Third = 3;
    public static final int styleableFourteenIndex8 = 8;
    public static final int styleableTwentyOneIndex5 = 5;
    public static final int styleableTwentyFourIndex21 = 21;
    public static final int index1Third = 1;
    public static final int index2First = 2;
    public static final int styleableTwentyOneIndex6 = 6;
    public static final int styleableTwentyFourIndex22 = 22;
    public static final int index5First = 5;
    /**
     * styleableFifteen has just two entries, so Index0 and Index1 are its only valid positions.
     */
    public static final int styleableFifteenIndex0 = 0;
    public static final int styleableTwentyOneIndex7 = 7;
    public static final int styleableTwentyFourIndex23 = 23;
    public static final int index0Second = 0;
    public static final int styleableFifteenIndex1 = 1;
    public static final int styleableTwentyOneIndex8 = 8;
    public static final int styleableTwentyFourIndex24 = 24;
    public static final int index0Third = 0;
    public static final int index13First = 13;
    public static final int styleableTwentyOneIndex9 = 9;
    public static final int styleableTwentyFourIndex25 = 25;
    public static final int index3Fourth = 3;
    /**
     * styleableSixteen has six entries, each named by Index0 to Index5. Its first two ids,
     * 16842766 and 16842960, recur at positions 1 and 2 of styleableSeventeen.
     */
    public static final int styleableSixteenIndex0 = 0;
    public static final int styleableTwentyOneIndex10 = 10;
    public static final int styleableTwentyFourIndex26 = 26;
    public static final int styleableSixteenIndex1 = 1;
    public static final int styleableTwentyOneIndex11 = 11;
    public static final int styleableTwentyFourIndex27 = 27;
    /**
     * styleableTen has 127 entries, so positions run 0 to 126. This is the lowest named position
     * into it and reads 2130903703. The other named ones run from 116 to 126.
     */
    public static final int styleableTenIndex86 = 86;
    public static final int index10First = 10;
    /**
     * Position 26 fits only styleableOne, Ten and TwentyFour, the arrays with more than 26
     * entries.
     */
    public static final int index26 = 26;
    public static final int styleableSixteenIndex2 = 2;
    public static final int styleableTwentyOneIndex12 = 12;
    public static final int styleableTwentyFourIndex28 = 28;
    public static final int index2Second = 2;
    public static final int styleableSixteenIndex3 = 3;
    public static final int styleableTwentyOneIndex13 = 13;
    public static final int styleableTwentyFourIndex29 = 29;
    public static final int styleableSixteenIndex4 = 4;
    public static final int styleableTwentyOneIndex14 = 14;
    /**
     * Position 8 is in range for any array of nine or more entries. In styleableFourteen and
     * styleableEighteen it is exactly the last position.
     */
    public static final int index8 = 8;
    public static final int index3Fifth = 3;
    public static final int styleableSixteenIndex5 = 5;
    public static final int styleableTwentyOneIndex15 = 15;
    /**
     * styleableTwentyFive has five entries, and its named positions are 0 and 4, its first and
     * last.
     */
    public static final int styleableTwentyFiveIndex0 = 0;
    public static final int index20 = 20;
    public static final int styleableTwentyOneIndex16 = 16;
    public static final int styleableTwentyFiveIndex4 = 4;
    /**
     * styleableSeventeen has 23 entries, and Index0 through Index22 name every one of them.
     */
    public static final int styleableSeventeenIndex0 = 0;
    public static final int index11 = 11;
    public static final int styleableSeventeenIndex1 = 1;
    /**
     * styleableTwentyTwo has five entries, all named from Index0 to Index4. Index4 reads
     * 2130903722, which also sits at position 22 of styleableOne and 17 of styleableTwentyFour, so
     * one id needs three different indices.
     */
    public static final int styleableTwentyTwoIndex0 = 0;
    public static final int index1Fourth = 1;
    /**
     * styleableTwentySix has three entries, each named by Index0 to Index2.
     */
    public static final int styleableTwentySixIndex0 = 0;
    public static final int styleableSeventeenIndex2 = 2;
    public static final int styleableTwentyTwoIndex1 = 1;
    public static final int styleableTwentySixIndex1 = 1;
    public static final int index1Fifth = 1;
    public static final int index7First = 7;
    public static final int index2Third = 2;
    public static final int styleableSeventeenIndex3 = 3;
    public static final int styleableTwentyTwoIndex2 = 2;
    public static final int styleableTwentySixIndex2 = 2;
    public static final int index0Fourth = 0;
    public static final int index0Fifth = 0;
    public static final int styleableSeventeenIndex4 = 4;
    public static final int styleableTwentyTwoIndex3 = 3;
    public static final int index2Fourth = 2;
    public static final int styleableSeventeenIndex5 = 5;
    public static final int styleableTwentyTwoIndex4 = 4;
    /**
     * styleableTwentySeven has three entries, named Index0 to Index2. Its first id, 16842960, also
     * appears in styleableSixteen and styleableSeventeen.
     */
    public static final int styleableTwentySevenIndex0 = 0;
    public static final int index9First = 9;
    public static final int styleableSeventeenIndex6 = 6;
    public static final int styleableTwentySevenIndex1 = 1;
    public static final int index0Sixth = 0;
    public static final int index2Fifth = 2;
    public static final int styleableSeventeenIndex7 = 7;
    /**
     * styleableTwentyThree has sixteen entries. Its named positions cover 0 to 5 and 10 to 15.
     */
    public static final int styleableTwentyThreeIndex0 = 0;
    public static final int styleableTwentySevenIndex2 = 2;
    public static final int index9Second = 9;
    /**
     * From here to 126, the named positions into styleableTen run without a gap. Index116 reads
     * 2130903993, and 117 to 126 hold the ten consecutive ids 2130904012 to 2130904021, so
     * Index126 is its last entry.
     */
    public static final int styleableTenIndex116 = 116;
    public static final int styleableSeventeenIndex8 = 8;
    public static final int styleableTwentyThreeIndex1 = 1;
    public static final int index5Second = 5;
    public static final int styleableTenIndex117 = 117;
    public static final int styleableSeventeenIndex9 = 9;
    public static final int styleableTwentyThreeIndex2 = 2;
    public static final int index4First = 4;
    public static final int styleableTenIndex118 = 118;
    public static final int styleableSeventeenIndex10 = 10;
    public static final int styleableTwentyThreeIndex3 = 3;
    public static final int styleableTenIndex119 = 119;
    public static final int styleableSeventeenIndex11 = 11;
    public static final int styleableTwentyThreeIndex4 = 4;
    public static final int index4Second = 4;
    public static final int styleableTenIndex120 = 120;
    public static final int styleableSeventeenIndex12 = 12;
    public static final int styleableTwentyThreeIndex5 = 5;
    public static final int index3Sixth = 3;
    public static final int index7Second = 7;
    public static final int index27 = 27;
    public static final int index13Second = 13;
    public static final int styleableTenIndex121 = 121;
    public static final int styleableSeventeenIndex13 = 13;
    public static final int styleableTwentyThreeIndex10 = 10;
    public static final int styleableTenIndex122 = 122;
    public static final int styleableSeventeenIndex14 = 14;
    public static final int styleableTwentyThreeIndex11 = 11;
    public static final int index19 = 19;
    public static final int styleableTenIndex123 = 123;
    public static final int styleableSeventeenIndex15 = 15;
    public static final int styleableTwentyThreeIndex12 = 12;
    public static final int styleableTenIndex124 = 124;
    public static final int styleableSeventeenIndex16 = 16;
    public static final int styleableTwentyThreeIndex13 = 13;
    public static final int styleableTenIndex125 = 125;
    public static final int styleableSeventeenIndex17 = 17;
    public static final int styleableTwentyThreeIndex14 = 14;
    public static final int index15First = 15;
    public static final int index22 = 22;
    public static final int styleableTenIndex126 = 126;
    public static final int styleableSeventeenIndex18 = 18;
    public static final int styleableTwentyThreeIndex15 = 15;
    public static final int index6Second = 6;
    public static final int index14Second = 14;
    public static final int styleableSeventeenIndex19 = 19;
    public static final int index6Third = 6;
    /**
     * styleableEleven holds a single id, so Index0 is its only valid position.
     */
    public static final int styleableElevenIndex0 = 0;
    public static final int styleableSeventeenIndex20 = 20;
    public static final int styleableTwentyFourIndex0 = 0;
    public static final int index2Sixth = 2;
    public static final int styleableSeventeenIndex21 = 21;
    public static final int styleableTwentyFourIndex2 = 2;
    /**
     * styleableTwelve and styleableThirteen each hold four ids, and their named positions cover
     * all four.
     */
    public static final int styleableTwelveIndex0 = 0;
    public static final int styleableSeventeenIndex22 = 22;
    public static final int styleableTwentyFourIndex3 = 3;
    public static final int styleableTwelveIndex1 = 1;
    public static final int styleableTwentyFourIndex4 = 4;
    public static final int index1Sixth = 1;
    public static final int index10Second = 10;
    public static final int styleableTwelveIndex2 = 2;
    /**
     * styleableEighteen has nine entries, and its named positions are 1, 5, 7 and 8. Index8 reads
     * its last id, 2130903842.
     */
    public static final int styleableEighteenIndex1 = 1;
    public static final int styleableTwentyFourIndex5 = 5;
    public static final int index5Third = 5;
    public static final int styleableTwelveIndex3 = 3;
    public static final int styleableEighteenIndex5 = 5;
    public static final int styleableTwentyFourIndex6 = 6;
    public static final int styleableEighteenIndex7 = 7;
    public static final int styleableTwentyFourIndex7 = 7;
    public static final int index15Second = 15;
    public static final int styleableThirteenIndex0 = 0;
    public static final int styleableEighteenIndex8 = 8;
    public static final int styleableTwentyFourIndex8 = 8;
    public static final int index0Seventh = 0;
    public static final int styleableThirteenIndex1 = 1;
    public static final int styleableTwentyFourIndex9 = 9;
    public static final int index18 = 18;
    public static final int index1Seventh = 1;
    public static final int index5Fourth = 5;
    public static final int styleableThirteenIndex2 = 2;
    /**
     * styleableNineteen has three entries. Index0 reads 16843126, which is also position 1 of
     * styleableTwentyTwo.
     */
    public static final int styleableNineteenIndex0 = 0;
    public static final int index12Second = 12;
    public static final int styleableTwentyFourIndex10 = 10;
    /**
     * 28 is the highest unprefixed position. It is the last index of styleableOne and is also in
     * range for styleableTen and styleableTwentyFour.
     */
    public static final int index28 = 28;
    public static final int index3Seventh = 3;
    public static final int styleableThirteenIndex3 = 3;
    public static final int styleableNineteenIndex2 = 2;
    public static final int styleableTwentyFourIndex11 = 11;
    public static final int index4Third = 4;
    public static final int styleableTwentyFourIndex12 = 12;
    public static final int index0Eighth = 0;
    public static final int styleableFourteenIndex0 = 0;
    /**
     * styleableTwenty has two entries, and both are named.
     */
    public static final int styleableTwentyIndex0 = 0;
    public static final int styleableTwentyFourIndex13 = 13;
    public static final int index2Seventh = 2;
    public static final int index7Third = 7;
    public static final int styleableFourteenIndex1 = 1;
    public static final int styleableTwentyIndex1 = 1;
    public static final int styleableTwentyFourIndex14 = 14;
    public static final int index25 = 25;
    public static final int index4Fourth = 4;

    /**
     * Twenty-nine ids at positions 0 to 28. Ids 2130903286 to 2130903291 sit at positions 3 to 8
     * here but 5 to 10 in styleableTwentyFour, so indices must not be shared between the two.
     */
    public static final int[] styleableOne = new int[]{
            2130903129, 2130903130, 2130903131, 2130903286, 2130903287, 2130903288, 2130903289,
            2130903290, 2130903291, 2130903316, 2130903334, 2130903335, 2130903367, 2130903454, 2130903459,
            2130903464, 2130903465, 2130903467, 2130903487, 2130903509, 2130903619, 2130903679, 2130903722,
            2130903727, 2130903728, 2130903844, 2130903847, 2130903940, 2130903950,
    };

    /**
     * A one-element array, so only index 0 reads it. Index 1 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleableTwo = new int[]{
            16842931,
    };

    public static final int[] styleableThree = new int[]{
            16843071,
    };

    /**
     * Six ids at positions 0 to 5. Its first two, 2130903129 and 2130903130, match positions 0 and
     * 1 of styleableOne.
     */
    public static final int[] styleableFour = new int[]{
            2130903129, 2130903130, 2130903254, 2130903454, 2130903847, 2130903950,
    };

    /**
     * Eight ids. Its first, 16842994, is also position 1 of styleableTwentySeven.
     */
    public static final int[] styleableFive = new int[]{
            16842994, 2130903174, 2130903175, 2130903602, 2130903603, 2130903676, 2130903804, 2130903805,
    };

    /**
     * Four ids at positions 0 to 3.
     */
    public static final int[] styleableSix = new int[]{
            16843033, 2130903828, 2130903937, 2130903938,
    };

    public static final int[] styleableSeven = new int[]{
            16843074, 2130903932, 2130903933, 2130903934,
    };

    /**
     * Seven ids. Its first, 16842804, is also the first entry of styleableNine.
     */
    public static final int[] styleableEight = new int[]{
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
    };

    /**
     * Twenty-two ids at positions 0 to 21. Ids 2130903428, 2130903437, 2130903884 and 2130903916
     * sit at 16, 17, 20 and 21 here but 12 to 15 in styleableTwentyThree. The named Index12 to
     * Index15 of that set therefore do not carry over to this array.
     */
    public static final int[] styleableNine = new int[]{
            16842804, 2130903122, 2130903123, 2130903124, 2130903125, 2130903126, 2130903348, 2130903349,
            2130903350, 2130903351, 2130903353, 2130903354, 2130903355, 2130903356, 2130903368, 2130903402,
            2130903428, 2130903437, 2130903520, 2130903596, 2130903884, 2130903916,
    };

    /**
     * The largest set, with 127 ids at positions 0 to 126. Its second id, 16842926, is also
     * position 0 of styleableEighteen, and 2130903464 here also sits at position 15 of
     * styleableOne.
     */
    public static final int[] styleableTen = new int[]{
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
            2130904015, 2130904016, 2130904017, 2130904018, 2130904019, 2130904020, 2130904021,
    };

    /**
     * A single id, read only at position 0.
     */
    public static final int[] styleableEleven = new int[]{
            2130903104,
    };

    public static final int[] styleableTwelve = new int[]{
            16843016, 2130903208, 2130903209, 2130903210,
    };

    /**
     * Four ids, matched one-to-one by styleableThirteenIndex0 to Index3.
     */
    public static final int[] styleableThirteen = new int[]{
            16843015, 2130903172, 2130903178, 2130903179,
    };

    /**
     * Nine ids. Its first, 16842927, is also the first of styleableTwentyFour. 2130903335 is at
     * position 5 here but 11 in styleableOne.
     */
    public static final int[] styleableFourteen = new int[]{
            16842927, 16842948, 16843046, 16843047, 16843048, 2130903335, 2130903337, 2130903645, 2130903800,
    };

    public static final int[] styleableFifteen = new int[]{
            16843436, 16843437,
    };

    /**
     * Six ids. Its first two also open the second and third slots of styleableSeventeen.
     */
    public static final int[] styleableSixteen = new int[]{
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
    };

    /**
     * Twenty-three ids, matched one-to-one by styleableSeventeenIndex0 to Index22. Inserting an id
     * anywhere but the end moves every later entry up by one. Each constant past the insertion
     * point would then have to rise by one to keep reading the same id.
     */
    public static final int[] styleableSeventeen = new int[]{
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130903076, 2130903096, 2130903097, 2130903106, 2130903285,
            2130903475, 2130903476, 2130903683, 2130903799, 2130903957,
    };

    /**
     * Nine ids at positions 0 to 8. Its first, 16842926, is also position 1 of styleableTen.
     */
    public static final int[] styleableEighteen = new int[]{
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903724, 2130903842,
    };

    /**
     * Three ids. Position 1 holds 16843465 and has no named constant among the fields above.
     */
    public static final int[] styleableNineteen = new int[]{
            16843126, 16843465, 2130903696,
    };

    /**
     * Two ids, read through styleableTwentyIndex0 and Index1.
     */
    public static final int[] styleableTwenty = new int[]{
            2130903698, 2130903701,
    };

    /**
     * Seventeen ids, matched one-to-one by styleableTwentyOneIndex0 to Index16.
     */
    public static final int[] styleableTwentyOne = new int[]{
            16842970, 16843039, 16843296, 16843364, 2130903247, 2130903276, 2130903325, 2130903446,
            2130903478, 2130903521, 2130903740, 2130903741, 2130903788, 2130903789, 2130903843, 2130903848,
            2130903999,
    };

    /**
     * Five ids. Position 4 holds 2130903722, which is shared with styleableOne and
     * styleableTwentyFour.
     */
    public static final int[] styleableTwentyTwo = new int[]{
            16842930, 16843126, 16843131, 16843362, 2130903722,
    };

    /**
     * Sixteen ids. Positions 12 to 15 hold the same four ids that styleableNine keeps at 16, 17,
     * 20 and 21.
     */
    public static final int[] styleableTwentyThree = new int[]{
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130903428, 2130903437, 2130903884, 2130903916,
    };

    /**
     * Thirty ids at positions 0 to 29, read by styleableTwentyFourIndex0 and Index2 through
     * Index29. Position 21 holds 2130903940, and 22 to 29 hold 2130903942 to 2130903949.
     */
    public static final int[] styleableTwentyFour = new int[]{
            16842927, 16843072, 2130903173, 2130903255, 2130903256, 2130903286, 2130903287, 2130903288,
            2130903289, 2130903290, 2130903291, 2130903619, 2130903620, 2130903636, 2130903646, 2130903677,
            2130903678, 2130903722, 2130903844, 2130903845, 2130903846, 2130903940, 2130903942, 2130903943,
            2130903944, 2130903945, 2130903946, 2130903947, 2130903948, 2130903949,
    };

    /**
     * Five ids. Position 1 holds 16842970, which is also position 0 of styleableTwentyOne.
     */
    public static final int[] styleableTwentyFive = new int[]{
            16842752, 16842970, 2130903699, 2130903700, 2130903926,
    };

    /**
     * Three ids, matched one-to-one by styleableTwentySixIndex0 to Index2.
     */
    public static final int[] styleableTwentySix = new int[]{
            16842964, 2130903132, 2130903133,
    };

    /**
     * Three ids. Position 0 holds 16842960, shared with styleableSixteen and styleableSeventeen,
     * and position 1 holds 16842994, shared with styleableFive.
     */
    public static final int[] styleableTwentySeven = new int[]{
            16842960, 16842994, 16842995,
    };
}
