/*
 * Holds twelve int arrays of attribute ids, plus int constants that name positions inside them, so
 * that code can pass a whole array and then read each result by a named position instead of a bare
 * number. Every field is public, static and final and is set in the one static initializer, so the
 * first read of any member initializes the class once and builds all twelve arrays together. Each
 * constant equals the number at the end of its name and points into the array with the matching
 * group name; a position from one group says nothing about another array. The class has no methods
 * and no instance state.
 */
package androidx.constraintlayout.widget;

/**
 * Attribute id arrays and the positions of entries within those arrays.
 */
public final class AttrResourceIds {

    /**
     * Positions into attrsPrimary, which holds 124 ids, so valid positions run from 0 to 123. The
     * 97 constants here skip positions 9 to 12, 27, 34, 36 to 53, 103, 110 and 115, which exist in
     * the array but carry no name. Each value is an array position, so inserting or removing an id
     * ahead of it moves the entry it names. For example, attrsPrimaryIndex0 is 0 and reads
     * 16842948 from attrsPrimary[0].
     */
    public static final int attrsPrimaryIndex0;
    public static final int attrsPrimaryIndex1;
    public static final int attrsPrimaryIndex2;
    public static final int attrsPrimaryIndex3;
    public static final int attrsPrimaryIndex4;
    public static final int attrsPrimaryIndex5;
    public static final int attrsPrimaryIndex6;
    public static final int attrsPrimaryIndex7;
    public static final int attrsPrimaryIndex8;
    /**
     * The run jumps from 8 to 13, and attrsPrimary[13] is 16843551. The four unnamed positions
     * before it hold 16843039, 16843040, 16843071 and 16843072.
     */
    public static final int attrsPrimaryIndex13;
    public static final int attrsPrimaryIndex14;
    public static final int attrsPrimaryIndex15;
    public static final int attrsPrimaryIndex16;
    public static final int attrsPrimaryIndex17;
    public static final int attrsPrimaryIndex18;
    public static final int attrsPrimaryIndex19;
    public static final int attrsPrimaryIndex20;
    public static final int attrsPrimaryIndex21;
    public static final int attrsPrimaryIndex22;
    public static final int attrsPrimaryIndex23;
    public static final int attrsPrimaryIndex24;
    public static final int attrsPrimaryIndex25;
    public static final int attrsPrimaryIndex26;
    /**
     * Position 27 is left unnamed, so the names go from 26 (reading 16843840) straight to 28,
     * which reads 2130903109. The unnamed slot between them holds 2130903108.
     */
    public static final int attrsPrimaryIndex28;
    public static final int attrsPrimaryIndex29;
    public static final int attrsPrimaryIndex30;
    public static final int attrsPrimaryIndex31;
    public static final int attrsPrimaryIndex32;
    public static final int attrsPrimaryIndex33;
    /**
     * Names position 35, where attrsPrimary holds 2130903347; position 34 (2130903282) is unnamed.
     * attrsTertiary lacks 2130903282 and keeps the same id one place earlier, so this constant and
     * attrsTertiaryIndex34 name one id at different positions.
     */
    public static final int attrsPrimaryIndex35;
    /**
     * After 35 the names resume at 54. Positions 36 to 53 hold the ids from 2130903408 to
     * 2130903426 with no constant, and attrsPrimary[54] is 2130903447.
     */
    public static final int attrsPrimaryIndex54;
    public static final int attrsPrimaryIndex55;
    public static final int attrsPrimaryIndex56;
    public static final int attrsPrimaryIndex57;
    public static final int attrsPrimaryIndex58;
    public static final int attrsPrimaryIndex59;
    public static final int attrsPrimaryIndex60;
    public static final int attrsPrimaryIndex61;
    public static final int attrsPrimaryIndex62;
    public static final int attrsPrimaryIndex63;
    public static final int attrsPrimaryIndex64;
    public static final int attrsPrimaryIndex65;
    public static final int attrsPrimaryIndex66;
    public static final int attrsPrimaryIndex67;
    public static final int attrsPrimaryIndex68;
    public static final int attrsPrimaryIndex69;
    public static final int attrsPrimaryIndex70;
    public static final int attrsPrimaryIndex71;
    public static final int attrsPrimaryIndex72;
    public static final int attrsPrimaryIndex73;
    public static final int attrsPrimaryIndex74;
    public static final int attrsPrimaryIndex75;
    public static final int attrsPrimaryIndex76;
    public static final int attrsPrimaryIndex77;
    public static final int attrsPrimaryIndex78;
    public static final int attrsPrimaryIndex79;
    public static final int attrsPrimaryIndex80;
    public static final int attrsPrimaryIndex81;
    public static final int attrsPrimaryIndex82;
    public static final int attrsPrimaryIndex83;
    public static final int attrsPrimaryIndex84;
    public static final int attrsPrimaryIndex85;
    public static final int attrsPrimaryIndex86;
    public static final int attrsPrimaryIndex87;
    public static final int attrsPrimaryIndex88;
    public static final int attrsPrimaryIndex89;
    public static final int attrsPrimaryIndex90;
    public static final int attrsPrimaryIndex91;
    public static final int attrsPrimaryIndex92;
    public static final int attrsPrimaryIndex93;
    public static final int attrsPrimaryIndex94;
    public static final int attrsPrimaryIndex95;
    public static final int attrsPrimaryIndex96;
    public static final int attrsPrimaryIndex97;
    public static final int attrsPrimaryIndex98;
    public static final int attrsPrimaryIndex99;
    public static final int attrsPrimaryIndex100;
    public static final int attrsPrimaryIndex101;
    public static final int attrsPrimaryIndex102;
    /**
     * Position 103, holding 2130903579, has no constant, so the run skips from 102 to 104, and
     * attrsPrimary[104] is 2130903580.
     */
    public static final int attrsPrimaryIndex104;
    public static final int attrsPrimaryIndex105;
    public static final int attrsPrimaryIndex106;
    public static final int attrsPrimaryIndex107;
    public static final int attrsPrimaryIndex108;
    public static final int attrsPrimaryIndex109;
    /**
     * Skips position 110, which holds 2130903588; attrsPrimary[111] is 2130903592.
     */
    public static final int attrsPrimaryIndex111;
    public static final int attrsPrimaryIndex112;
    public static final int attrsPrimaryIndex113;
    public static final int attrsPrimaryIndex114;
    /**
     * Skips position 115, which holds 2130903718; attrsPrimary[116] is 2130903720.
     */
    public static final int attrsPrimaryIndex116;
    public static final int attrsPrimaryIndex117;
    public static final int attrsPrimaryIndex118;
    public static final int attrsPrimaryIndex119;
    public static final int attrsPrimaryIndex120;
    public static final int attrsPrimaryIndex121;
    public static final int attrsPrimaryIndex122;
    /**
     * The last position of attrsPrimary: 123 is its length of 124 minus one, and it reads
     * 2130903998. A larger value would make the array read throw ArrayIndexOutOfBoundsException.
     */
    public static final int attrsPrimaryIndex123;

    /**
     * Positions into attrsSecondary, which holds 115 ids, so valid positions run from 0 to 114.
     * The 73 constants leave positions 1 to 5, 7 to 13, 18 to 21, 23, 24, 28 to 33 and 37 to 54
     * unnamed. As a worked read, attrsSecondaryIndex6 is 6 and reads 16842972, the id that
     * attrsPrimary keeps at position 2, so constants from the two groups cannot be swapped.
     */
    public static final int attrsSecondaryIndex0;
    public static final int attrsSecondaryIndex6;
    public static final int attrsSecondaryIndex14;
    public static final int attrsSecondaryIndex15;
    public static final int attrsSecondaryIndex16;
    public static final int attrsSecondaryIndex17;
    /**
     * attrsSecondary[22] is 16843840, which attrsPrimary keeps at position 26. The offset comes
     * from extra ids such as 16842965 to 16842969 near the start of this array.
     */
    public static final int attrsSecondaryIndex22;
    /**
     * Position 25 reads 2130903135. Positions 23 and 24 before it hold 16844091 and 16844092,
     * which appear in no other array here.
     */
    public static final int attrsSecondaryIndex25;
    public static final int attrsSecondaryIndex26;
    public static final int attrsSecondaryIndex27;
    /**
     * Position 34 reads 2130903278, and position 36 below reads 2130903282. Position 28 and the
     * five ids 2130903239 to 2130903243 at positions 29 to 33 have no constant.
     */
    public static final int attrsSecondaryIndex34;
    public static final int attrsSecondaryIndex35;
    public static final int attrsSecondaryIndex36;
    /**
     * Names resume at 55, after the unnamed span 37 to 54, and attrsSecondary[55] is 2130903447.
     * From here every position up to 114 has a constant.
     */
    public static final int attrsSecondaryIndex55;
    public static final int attrsSecondaryIndex56;
    public static final int attrsSecondaryIndex57;
    public static final int attrsSecondaryIndex58;
    public static final int attrsSecondaryIndex59;
    public static final int attrsSecondaryIndex60;
    public static final int attrsSecondaryIndex61;
    public static final int attrsSecondaryIndex62;
    public static final int attrsSecondaryIndex63;
    public static final int attrsSecondaryIndex64;
    public static final int attrsSecondaryIndex65;
    public static final int attrsSecondaryIndex66;
    public static final int attrsSecondaryIndex67;
    public static final int attrsSecondaryIndex68;
    public static final int attrsSecondaryIndex69;
    public static final int attrsSecondaryIndex70;
    public static final int attrsSecondaryIndex71;
    public static final int attrsSecondaryIndex72;
    public static final int attrsSecondaryIndex73;
    public static final int attrsSecondaryIndex74;
    public static final int attrsSecondaryIndex75;
    public static final int attrsSecondaryIndex76;
    public static final int attrsSecondaryIndex77;
    public static final int attrsSecondaryIndex78;
    public static final int attrsSecondaryIndex79;
    public static final int attrsSecondaryIndex80;
    public static final int attrsSecondaryIndex81;
    public static final int attrsSecondaryIndex82;
    public static final int attrsSecondaryIndex83;
    public static final int attrsSecondaryIndex84;
    public static final int attrsSecondaryIndex85;
    public static final int attrsSecondaryIndex86;
    public static final int attrsSecondaryIndex87;
    public static final int attrsSecondaryIndex88;
    public static final int attrsSecondaryIndex89;
    public static final int attrsSecondaryIndex90;
    public static final int attrsSecondaryIndex91;
    public static final int attrsSecondaryIndex92;
    public static final int attrsSecondaryIndex93;
    public static final int attrsSecondaryIndex94;
    public static final int attrsSecondaryIndex95;
    public static final int attrsSecondaryIndex96;
    public static final int attrsSecondaryIndex97;
    public static final int attrsSecondaryIndex98;
    public static final int attrsSecondaryIndex99;
    public static final int attrsSecondaryIndex100;
    public static final int attrsSecondaryIndex101;
    public static final int attrsSecondaryIndex102;
    public static final int attrsSecondaryIndex103;
    public static final int attrsSecondaryIndex104;
    public static final int attrsSecondaryIndex105;
    public static final int attrsSecondaryIndex106;
    public static final int attrsSecondaryIndex107;
    public static final int attrsSecondaryIndex108;
    public static final int attrsSecondaryIndex109;
    public static final int attrsSecondaryIndex110;
    public static final int attrsSecondaryIndex111;
    public static final int attrsSecondaryIndex112;
    public static final int attrsSecondaryIndex113;
    /**
     * The last position of attrsSecondary, reading 2130903592 at its length of 115 minus one.
     */
    public static final int attrsSecondaryIndex114;

    /**
     * Positions into attrsTertiary, which holds 108 ids, so valid positions run from 0 to 107. The
     * 77 constants leave positions 9 to 12, 27, 35 to 53, 61 to 63, 84, 86, 93 and 99 unnamed.
     * Positions 0 to 33 line up with attrsPrimary, but from 34 on attrsTertiary lacks 2130903282
     * and other ids. Each later id it shares with attrsPrimary therefore sits at a lower position
     * here.
     */
    public static final int attrsTertiaryIndex0;
    public static final int attrsTertiaryIndex1;
    public static final int attrsTertiaryIndex2;
    public static final int attrsTertiaryIndex3;
    public static final int attrsTertiaryIndex4;
    public static final int attrsTertiaryIndex5;
    public static final int attrsTertiaryIndex6;
    public static final int attrsTertiaryIndex7;
    public static final int attrsTertiaryIndex8;
    public static final int attrsTertiaryIndex13;
    public static final int attrsTertiaryIndex14;
    public static final int attrsTertiaryIndex15;
    public static final int attrsTertiaryIndex16;
    public static final int attrsTertiaryIndex17;
    public static final int attrsTertiaryIndex18;
    public static final int attrsTertiaryIndex19;
    public static final int attrsTertiaryIndex20;
    public static final int attrsTertiaryIndex21;
    public static final int attrsTertiaryIndex22;
    public static final int attrsTertiaryIndex23;
    public static final int attrsTertiaryIndex24;
    public static final int attrsTertiaryIndex25;
    public static final int attrsTertiaryIndex26;
    public static final int attrsTertiaryIndex28;
    public static final int attrsTertiaryIndex29;
    public static final int attrsTertiaryIndex30;
    public static final int attrsTertiaryIndex31;
    public static final int attrsTertiaryIndex32;
    public static final int attrsTertiaryIndex33;
    /**
     * attrsTertiaryIndex34 reads 2130903347, the id that attrsPrimaryIndex35 names; this group has
     * no constant for 35.
     */
    public static final int attrsTertiaryIndex34;
    /**
     * attrsTertiary[54] is 2130903530, whereas attrsPrimary[54] is 2130903447, so equal numbers in
     * different groups name different ids.
     */
    public static final int attrsTertiaryIndex54;
    public static final int attrsTertiaryIndex55;
    public static final int attrsTertiaryIndex56;
    public static final int attrsTertiaryIndex57;
    public static final int attrsTertiaryIndex58;
    public static final int attrsTertiaryIndex59;
    public static final int attrsTertiaryIndex60;
    /**
     * Skips positions 61 to 63, which hold 2130903545, 2130903546 and 2130903547;
     * attrsTertiary[64] is 2130903548.
     */
    public static final int attrsTertiaryIndex64;
    public static final int attrsTertiaryIndex65;
    public static final int attrsTertiaryIndex66;
    public static final int attrsTertiaryIndex67;
    public static final int attrsTertiaryIndex68;
    public static final int attrsTertiaryIndex69;
    public static final int attrsTertiaryIndex70;
    public static final int attrsTertiaryIndex71;
    public static final int attrsTertiaryIndex72;
    public static final int attrsTertiaryIndex73;
    public static final int attrsTertiaryIndex74;
    public static final int attrsTertiaryIndex75;
    public static final int attrsTertiaryIndex76;
    public static final int attrsTertiaryIndex77;
    public static final int attrsTertiaryIndex78;
    public static final int attrsTertiaryIndex79;
    public static final int attrsTertiaryIndex80;
    public static final int attrsTertiaryIndex81;
    public static final int attrsTertiaryIndex82;
    public static final int attrsTertiaryIndex83;
    /**
     * Positions 84 and 86 are unnamed and hold 2130903577 and 2130903579. attrsTertiary[85] is
     * 2130903578, and attrsTertiary[87] is 2130903580.
     */
    public static final int attrsTertiaryIndex85;
    public static final int attrsTertiaryIndex87;
    public static final int attrsTertiaryIndex88;
    public static final int attrsTertiaryIndex89;
    public static final int attrsTertiaryIndex90;
    public static final int attrsTertiaryIndex91;
    public static final int attrsTertiaryIndex92;
    /**
     * Position 93, which holds 2130903588, is unnamed; attrsTertiary[94] is 2130903592.
     */
    public static final int attrsTertiaryIndex94;
    public static final int attrsTertiaryIndex95;
    public static final int attrsTertiaryIndex96;
    public static final int attrsTertiaryIndex97;
    public static final int attrsTertiaryIndex98;
    /**
     * Position 99, which holds 2130903718, is unnamed; attrsTertiary[100] is 2130903720.
     */
    public static final int attrsTertiaryIndex100;
    public static final int attrsTertiaryIndex101;
    public static final int attrsTertiaryIndex102;
    public static final int attrsTertiaryIndex103;
    public static final int attrsTertiaryIndex104;
    public static final int attrsTertiaryIndex105;
    public static final int attrsTertiaryIndex106;
    /**
     * The last position of attrsTertiary, reading 2130903998 at its length of 108 minus one.
     */
    public static final int attrsTertiaryIndex107;

    /**
     * Only positions 15 to 24, 27 and 28 of attrsQuaternary, which holds 122 ids, have constants.
     * attrsQuaternary carries 16843189 and 16843190 at positions 13 and 14, so
     * attrsQuaternaryIndex15 reads 16843551, which attrsPrimary keeps at 13.
     */
    public static final int attrsQuaternaryIndex15;
    public static final int attrsQuaternaryIndex16;
    public static final int attrsQuaternaryIndex17;
    public static final int attrsQuaternaryIndex18;
    public static final int attrsQuaternaryIndex19;
    public static final int attrsQuaternaryIndex20;
    public static final int attrsQuaternaryIndex21;
    public static final int attrsQuaternaryIndex22;
    public static final int attrsQuaternaryIndex23;
    public static final int attrsQuaternaryIndex24;
    /**
     * Positions 25 and 26, which hold 16843701 and 16843702, are unnamed. Position 27 reads
     * 16843770, and position 28 reads 16843840.
     */
    public static final int attrsQuaternaryIndex27;
    public static final int attrsQuaternaryIndex28;

    /**
     * Positions into attrsOptional, which holds 11 ids. Every position from 0 to 10 has a
     * constant, so attrsOptionalIndex10 reads the last id, 2130903649.
     */
    public static final int attrsOptionalIndex0;
    public static final int attrsOptionalIndex1;
    public static final int attrsOptionalIndex2;
    public static final int attrsOptionalIndex3;
    public static final int attrsOptionalIndex4;
    public static final int attrsOptionalIndex5;
    public static final int attrsOptionalIndex6;
    public static final int attrsOptionalIndex7;
    public static final int attrsOptionalIndex8;
    public static final int attrsOptionalIndex9;
    public static final int attrsOptionalIndex10;

    /**
     * Positions into attrsCompact, which holds 76 ids, so valid positions run from 0 to 75. The 61
     * constants leave positions 14, 20, 21, 35 to 37, 57 to 59, 63, 70 and 72 to 75 unnamed. As a
     * worked read, attrsCompactIndex9 reads 2130903135, which attrsPrimary keeps at position 29.
     */
    public static final int attrsCompactIndex0;
    public static final int attrsCompactIndex1;
    public static final int attrsCompactIndex2;
    public static final int attrsCompactIndex3;
    public static final int attrsCompactIndex4;
    public static final int attrsCompactIndex5;
    public static final int attrsCompactIndex6;
    public static final int attrsCompactIndex7;
    public static final int attrsCompactIndex8;
    public static final int attrsCompactIndex9;
    public static final int attrsCompactIndex10;
    public static final int attrsCompactIndex11;
    public static final int attrsCompactIndex12;
    public static final int attrsCompactIndex13;
    /**
     * Position 14, which holds 2130903282, is unnamed; attrsCompact[15] is 2130903447.
     */
    public static final int attrsCompactIndex15;
    public static final int attrsCompactIndex16;
    public static final int attrsCompactIndex17;
    public static final int attrsCompactIndex18;
    public static final int attrsCompactIndex19;
    /**
     * Positions 20 and 21, which hold 2130903534 and 2130903535, are unnamed; attrsCompact[22] is
     * 2130903536.
     */
    public static final int attrsCompactIndex22;
    public static final int attrsCompactIndex23;
    public static final int attrsCompactIndex24;
    public static final int attrsCompactIndex25;
    public static final int attrsCompactIndex26;
    public static final int attrsCompactIndex27;
    public static final int attrsCompactIndex28;
    public static final int attrsCompactIndex29;
    public static final int attrsCompactIndex30;
    public static final int attrsCompactIndex31;
    public static final int attrsCompactIndex32;
    public static final int attrsCompactIndex33;
    public static final int attrsCompactIndex34;
    /**
     * Positions 35 to 37, which hold 2130903549 to 2130903551, are unnamed; attrsCompact[38] is
     * 2130903552.
     */
    public static final int attrsCompactIndex38;
    public static final int attrsCompactIndex39;
    public static final int attrsCompactIndex40;
    public static final int attrsCompactIndex41;
    public static final int attrsCompactIndex42;
    public static final int attrsCompactIndex43;
    public static final int attrsCompactIndex44;
    public static final int attrsCompactIndex45;
    public static final int attrsCompactIndex46;
    public static final int attrsCompactIndex47;
    public static final int attrsCompactIndex48;
    public static final int attrsCompactIndex49;
    public static final int attrsCompactIndex50;
    public static final int attrsCompactIndex51;
    public static final int attrsCompactIndex52;
    public static final int attrsCompactIndex53;
    public static final int attrsCompactIndex54;
    public static final int attrsCompactIndex55;
    public static final int attrsCompactIndex56;
    /**
     * Positions 57 to 59, which hold 2130903572 to 2130903574, are unnamed; attrsCompact[60] is
     * 2130903575.
     */
    public static final int attrsCompactIndex60;
    public static final int attrsCompactIndex61;
    public static final int attrsCompactIndex62;
    /**
     * Position 63, which holds 2130903579, is unnamed; attrsCompact[64] is 2130903580.
     */
    public static final int attrsCompactIndex64;
    public static final int attrsCompactIndex65;
    public static final int attrsCompactIndex66;
    public static final int attrsCompactIndex67;
    public static final int attrsCompactIndex68;
    public static final int attrsCompactIndex69;
    /**
     * Position 70, which holds 2130903588, is unnamed, and attrsCompact[71] is 2130903592.
     * Positions 72 to 75 after it hold 2130903638, 2130903641, 2130903651 and 2130903652 and have
     * no constant.
     */
    public static final int attrsCompactIndex71;

    /**
     * Positions into attrsSmall, which holds 10 ids. Each position from 0 to 9 has a constant, and
     * attrsSmallIndex9 reads 2130903967.
     */
    public static final int attrsSmallIndex0;
    public static final int attrsSmallIndex1;
    public static final int attrsSmallIndex2;
    public static final int attrsSmallIndex3;
    public static final int attrsSmallIndex4;
    public static final int attrsSmallIndex5;
    public static final int attrsSmallIndex6;
    public static final int attrsSmallIndex7;
    public static final int attrsSmallIndex8;
    public static final int attrsSmallIndex9;

    /**
     * Both positions of the two-id attrsPair: index 0 reads 2130903688, and index 1 reads
     * 2130903691.
     */
    public static final int attrsPairIndex0;
    public static final int attrsPairIndex1;

    /**
     * attrsFew holds five ids, but only positions 0, 1, 3 and 4 are named; position 2 holds
     * 2130903564. attrsFewIndex3 reads 2130903670, which attrsPrimary keeps at position 112.
     */
    public static final int attrsFewIndex0;
    public static final int attrsFewIndex1;
    public static final int attrsFewIndex3;
    public static final int attrsFewIndex4;

    /**
     * Both positions of attrsTwo: index 0 reads 16842960, and index 1 reads 2130903283, the same
     * id that attrsFinalIndex0 reads from attrsFinal.
     */
    public static final int attrsTwoIndex0;
    public static final int attrsTwoIndex1;

    /**
     * Positions into attrsWide, which holds 12 ids, all named from 0 to 11. attrsWideIndex0 reads
     * 16843552, and attrsWideIndex11 reads 2130903965. Each of these ids also appears in
     * attrsPrimary, at positions 14 to 22, 25, 26 and 120.
     */
    public static final int attrsWideIndex0;
    public static final int attrsWideIndex1;
    public static final int attrsWideIndex2;
    public static final int attrsWideIndex3;
    public static final int attrsWideIndex4;
    public static final int attrsWideIndex5;
    public static final int attrsWideIndex6;
    public static final int attrsWideIndex7;
    public static final int attrsWideIndex8;
    public static final int attrsWideIndex9;
    public static final int attrsWideIndex10;
    public static final int attrsWideIndex11;

    /**
     * Positions into attrsFinal, which holds five ids, all named; attrsFinalIndex4 reads the last
     * one, 2130903757.
     */
    public static final int attrsFinalIndex0;
    public static final int attrsFinalIndex1;
    public static final int attrsFinalIndex2;
    public static final int attrsFinalIndex3;
    public static final int attrsFinalIndex4;

    /**
     * The arrays built by the static initializer. The final modifier fixes only the reference, so
     * every reader shares the same array instance and its elements. The index constants above hold
     * only while each array keeps its length and order.
     */
    public static final int[] attrsPrimary;
    public static final int[] attrsSecondary;
    public static final int[] attrsTertiary;
    public static final int[] attrsQuaternary;
    public static final int[] attrsOptional;
    public static final int[] attrsCompact;
    public static final int[] attrsSmall;
    public static final int[] attrsPair;
    public static final int[] attrsFew;
    public static final int[] attrsTwo;
    public static final int[] attrsWide;
    public static final int[] attrsFinal;

    static {
        // Every constant and array is assigned here rather than at its declaration, so none of
        // these fields is a compile-time constant. Callers read them at run time instead of
        // copying the value into their own class, and they cannot serve as case labels in a
        // switch. The JVM runs this block once, when the class is first initialized.
        attrsPrimaryIndex0 = 0;
        attrsPrimaryIndex1 = 1;
        attrsPrimaryIndex2 = 2;
        attrsPrimaryIndex3 = 3;
        attrsPrimaryIndex4 = 4;
        attrsPrimaryIndex5 = 5;
        attrsPrimaryIndex6 = 6;
        attrsPrimaryIndex7 = 7;
        attrsPrimaryIndex8 = 8;
        attrsPrimaryIndex13 = 13;
        attrsPrimaryIndex14 = 14;
        attrsPrimaryIndex15 = 15;
        attrsPrimaryIndex16 = 16;
        attrsPrimaryIndex17 = 17;
        attrsPrimaryIndex18 = 18;
        attrsPrimaryIndex19 = 19;
        attrsPrimaryIndex20 = 20;
        attrsPrimaryIndex21 = 21;
        attrsPrimaryIndex22 = 22;
        attrsPrimaryIndex23 = 23;
        attrsPrimaryIndex24 = 24;
        attrsPrimaryIndex25 = 25;
        attrsPrimaryIndex26 = 26;
        attrsPrimaryIndex28 = 28;
        attrsPrimaryIndex29 = 29;
        attrsPrimaryIndex30 = 30;
        attrsPrimaryIndex31 = 31;
        attrsPrimaryIndex32 = 32;
        attrsPrimaryIndex33 = 33;
        attrsPrimaryIndex35 = 35;
        attrsPrimaryIndex54 = 54;
        attrsPrimaryIndex55 = 55;
        attrsPrimaryIndex56 = 56;
        attrsPrimaryIndex57 = 57;
        attrsPrimaryIndex58 = 58;
        attrsPrimaryIndex59 = 59;
        attrsPrimaryIndex60 = 60;
        attrsPrimaryIndex61 = 61;
        attrsPrimaryIndex62 = 62;
        attrsPrimaryIndex63 = 63;
        attrsPrimaryIndex64 = 64;
        attrsPrimaryIndex65 = 65;
        attrsPrimaryIndex66 = 66;
        attrsPrimaryIndex67 = 67;
        attrsPrimaryIndex68 = 68;
        attrsPrimaryIndex69 = 69;
        attrsPrimaryIndex70 = 70;
        attrsPrimaryIndex71 = 71;
        attrsPrimaryIndex72 = 72;
        attrsPrimaryIndex73 = 73;
        attrsPrimaryIndex74 = 74;
        attrsPrimaryIndex75 = 75;
        attrsPrimaryIndex76 = 76;
        attrsPrimaryIndex77 = 77;
        attrsPrimaryIndex78 = 78;
        attrsPrimaryIndex79 = 79;
        attrsPrimaryIndex80 = 80;
        attrsPrimaryIndex81 = 81;
        attrsPrimaryIndex82 = 82;
        attrsPrimaryIndex83 = 83;
        attrsPrimaryIndex84 = 84;
        attrsPrimaryIndex85 = 85;
        attrsPrimaryIndex86 = 86;
        attrsPrimaryIndex87 = 87;
        attrsPrimaryIndex88 = 88;
        attrsPrimaryIndex89 = 89;
        attrsPrimaryIndex90 = 90;
        attrsPrimaryIndex91 = 91;
        attrsPrimaryIndex92 = 92;
        attrsPrimaryIndex93 = 93;
        attrsPrimaryIndex94 = 94;
        attrsPrimaryIndex95 = 95;
        attrsPrimaryIndex96 = 96;
        attrsPrimaryIndex97 = 97;
        attrsPrimaryIndex98 = 98;
        attrsPrimaryIndex99 = 99;
        attrsPrimaryIndex100 = 100;
        attrsPrimaryIndex101 = 101;
        attrsPrimaryIndex102 = 102;
        attrsPrimaryIndex104 = 104;
        attrsPrimaryIndex105 = 105;
        attrsPrimaryIndex106 = 106;
        attrsPrimaryIndex107 = 107;
        attrsPrimaryIndex108 = 108;
        attrsPrimaryIndex109 = 109;
        attrsPrimaryIndex111 = 111;
        attrsPrimaryIndex112 = 112;
        attrsPrimaryIndex113 = 113;
        attrsPrimaryIndex114 = 114;
        attrsPrimaryIndex116 = 116;
        attrsPrimaryIndex117 = 117;
        attrsPrimaryIndex118 = 118;
        attrsPrimaryIndex119 = 119;
        attrsPrimaryIndex120 = 120;
        attrsPrimaryIndex121 = 121;
        attrsPrimaryIndex122 = 122;
        attrsPrimaryIndex123 = 123;

        // None of these assignments reads an array, so the constants can be set before the arrays
        // they point into. Their values must still match the positions in attrsSecondary as it is
        // built below.
        attrsSecondaryIndex0 = 0;
        attrsSecondaryIndex6 = 6;
        attrsSecondaryIndex14 = 14;
        attrsSecondaryIndex15 = 15;
        attrsSecondaryIndex16 = 16;
        attrsSecondaryIndex17 = 17;
        attrsSecondaryIndex22 = 22;
        attrsSecondaryIndex25 = 25;
        attrsSecondaryIndex26 = 26;
        attrsSecondaryIndex27 = 27;
        attrsSecondaryIndex34 = 34;
        attrsSecondaryIndex35 = 35;
        attrsSecondaryIndex36 = 36;
        attrsSecondaryIndex55 = 55;
        attrsSecondaryIndex56 = 56;
        attrsSecondaryIndex57 = 57;
        attrsSecondaryIndex58 = 58;
        attrsSecondaryIndex59 = 59;
        attrsSecondaryIndex60 = 60;
        attrsSecondaryIndex61 = 61;
        attrsSecondaryIndex62 = 62;
        attrsSecondaryIndex63 = 63;
        attrsSecondaryIndex64 = 64;
        attrsSecondaryIndex65 = 65;
        attrsSecondaryIndex66 = 66;
        attrsSecondaryIndex67 = 67;
        attrsSecondaryIndex68 = 68;
        attrsSecondaryIndex69 = 69;
        attrsSecondaryIndex70 = 70;
        attrsSecondaryIndex71 = 71;
        attrsSecondaryIndex72 = 72;
        attrsSecondaryIndex73 = 73;
        attrsSecondaryIndex74 = 74;
        attrsSecondaryIndex75 = 75;
        attrsSecondaryIndex76 = 76;
        attrsSecondaryIndex77 = 77;
        attrsSecondaryIndex78 = 78;
        attrsSecondaryIndex79 = 79;
        attrsSecondaryIndex80 = 80;
        attrsSecondaryIndex81 = 81;
        attrsSecondaryIndex82 = 82;
        attrsSecondaryIndex83 = 83;
        attrsSecondaryIndex84 = 84;
        attrsSecondaryIndex85 = 85;
        attrsSecondaryIndex86 = 86;
        attrsSecondaryIndex87 = 87;
        attrsSecondaryIndex88 = 88;
        attrsSecondaryIndex89 = 89;
        attrsSecondaryIndex90 = 90;
        attrsSecondaryIndex91 = 91;
        attrsSecondaryIndex92 = 92;
        attrsSecondaryIndex93 = 93;
        attrsSecondaryIndex94 = 94;
        attrsSecondaryIndex95 = 95;
        attrsSecondaryIndex96 = 96;
        attrsSecondaryIndex97 = 97;
        attrsSecondaryIndex98 = 98;
        attrsSecondaryIndex99 = 99;
        attrsSecondaryIndex100 = 100;
        attrsSecondaryIndex101 = 101;
        attrsSecondaryIndex102 = 102;
        attrsSecondaryIndex103 = 103;
        attrsSecondaryIndex104 = 104;
        attrsSecondaryIndex105 = 105;
        attrsSecondaryIndex106 = 106;
        attrsSecondaryIndex107 = 107;
        attrsSecondaryIndex108 = 108;
        attrsSecondaryIndex109 = 109;
        attrsSecondaryIndex110 = 110;
        attrsSecondaryIndex111 = 111;
        attrsSecondaryIndex112 = 112;
        attrsSecondaryIndex113 = 113;
        attrsSecondaryIndex114 = 114;

        // The Tertiary constants repeat most Primary numbers, but from 34 on they point at
        // different ids, because the two arrays diverge there.
        attrsTertiaryIndex0 = 0;
        attrsTertiaryIndex1 = 1;
        attrsTertiaryIndex2 = 2;
        attrsTertiaryIndex3 = 3;
        attrsTertiaryIndex4 = 4;
        attrsTertiaryIndex5 = 5;
        attrsTertiaryIndex6 = 6;
        attrsTertiaryIndex7 = 7;
        attrsTertiaryIndex8 = 8;
        attrsTertiaryIndex13 = 13;
        attrsTertiaryIndex14 = 14;
        attrsTertiaryIndex15 = 15;
        attrsTertiaryIndex16 = 16;
        attrsTertiaryIndex17 = 17;
        attrsTertiaryIndex18 = 18;
        attrsTertiaryIndex19 = 19;
        attrsTertiaryIndex20 = 20;
        attrsTertiaryIndex21 = 21;
        attrsTertiaryIndex22 = 22;
        attrsTertiaryIndex23 = 23;
        attrsTertiaryIndex24 = 24;
        attrsTertiaryIndex25 = 25;
        attrsTertiaryIndex26 = 26;
        attrsTertiaryIndex28 = 28;
        attrsTertiaryIndex29 = 29;
        attrsTertiaryIndex30 = 30;
        attrsTertiaryIndex31 = 31;
        attrsTertiaryIndex32 = 32;
        attrsTertiaryIndex33 = 33;
        attrsTertiaryIndex34 = 34;
        attrsTertiaryIndex54 = 54;
        attrsTertiaryIndex55 = 55;
        attrsTertiaryIndex56 = 56;
        attrsTertiaryIndex57 = 57;
        attrsTertiaryIndex58 = 58;
        attrsTertiaryIndex59 = 59;
        attrsTertiaryIndex60 = 60;
        attrsTertiaryIndex64 = 64;
        attrsTertiaryIndex65 = 65;
        attrsTertiaryIndex66 = 66;
        attrsTertiaryIndex67 = 67;
        attrsTertiaryIndex68 = 68;
        attrsTertiaryIndex69 = 69;
        attrsTertiaryIndex70 = 70;
        attrsTertiaryIndex71 = 71;
        attrsTertiaryIndex72 = 72;
        attrsTertiaryIndex73 = 73;
        attrsTertiaryIndex74 = 74;
        attrsTertiaryIndex75 = 75;
        attrsTertiaryIndex76 = 76;
        attrsTertiaryIndex77 = 77;
        attrsTertiaryIndex78 = 78;
        attrsTertiaryIndex79 = 79;
        attrsTertiaryIndex80 = 80;
        attrsTertiaryIndex81 = 81;
        attrsTertiaryIndex82 = 82;
        attrsTertiaryIndex83 = 83;
        attrsTertiaryIndex85 = 85;
        attrsTertiaryIndex87 = 87;
        attrsTertiaryIndex88 = 88;
        attrsTertiaryIndex89 = 89;
        attrsTertiaryIndex90 = 90;
        attrsTertiaryIndex91 = 91;
        attrsTertiaryIndex92 = 92;
        attrsTertiaryIndex94 = 94;
        attrsTertiaryIndex95 = 95;
        attrsTertiaryIndex96 = 96;
        attrsTertiaryIndex97 = 97;
        attrsTertiaryIndex98 = 98;
        attrsTertiaryIndex100 = 100;
        attrsTertiaryIndex101 = 101;
        attrsTertiaryIndex102 = 102;
        attrsTertiaryIndex103 = 103;
        attrsTertiaryIndex104 = 104;
        attrsTertiaryIndex105 = 105;
        attrsTertiaryIndex106 = 106;
        attrsTertiaryIndex107 = 107;

        // This group has only twelve names. Code that needs another position of attrsQuaternary
        // has no constant here to read it by.
        attrsQuaternaryIndex15 = 15;
        attrsQuaternaryIndex16 = 16;
        attrsQuaternaryIndex17 = 17;
        attrsQuaternaryIndex18 = 18;
        attrsQuaternaryIndex19 = 19;
        attrsQuaternaryIndex20 = 20;
        attrsQuaternaryIndex21 = 21;
        attrsQuaternaryIndex22 = 22;
        attrsQuaternaryIndex23 = 23;
        attrsQuaternaryIndex24 = 24;
        attrsQuaternaryIndex27 = 27;
        attrsQuaternaryIndex28 = 28;

        // A contiguous run from 0 to 10 that covers every slot of the 11-id attrsOptional.
        attrsOptionalIndex0 = 0;
        attrsOptionalIndex1 = 1;
        attrsOptionalIndex2 = 2;
        attrsOptionalIndex3 = 3;
        attrsOptionalIndex4 = 4;
        attrsOptionalIndex5 = 5;
        attrsOptionalIndex6 = 6;
        attrsOptionalIndex7 = 7;
        attrsOptionalIndex8 = 8;
        attrsOptionalIndex9 = 9;
        attrsOptionalIndex10 = 10;

        // The Compact numbers jump after 13, 19, 34, 56, 62 and 69 and stop at 71. Each jump
        // matches unnamed positions in attrsCompact as built below.
        attrsCompactIndex0 = 0;
        attrsCompactIndex1 = 1;
        attrsCompactIndex2 = 2;
        attrsCompactIndex3 = 3;
        attrsCompactIndex4 = 4;
        attrsCompactIndex5 = 5;
        attrsCompactIndex6 = 6;
        attrsCompactIndex7 = 7;
        attrsCompactIndex8 = 8;
        attrsCompactIndex9 = 9;
        attrsCompactIndex10 = 10;
        attrsCompactIndex11 = 11;
        attrsCompactIndex12 = 12;
        attrsCompactIndex13 = 13;
        attrsCompactIndex15 = 15;
        attrsCompactIndex16 = 16;
        attrsCompactIndex17 = 17;
        attrsCompactIndex18 = 18;
        attrsCompactIndex19 = 19;
        attrsCompactIndex22 = 22;
        attrsCompactIndex23 = 23;
        attrsCompactIndex24 = 24;
        attrsCompactIndex25 = 25;
        attrsCompactIndex26 = 26;
        attrsCompactIndex27 = 27;
        attrsCompactIndex28 = 28;
        attrsCompactIndex29 = 29;
        attrsCompactIndex30 = 30;
        attrsCompactIndex31 = 31;
        attrsCompactIndex32 = 32;
        attrsCompactIndex33 = 33;
        attrsCompactIndex34 = 34;
        attrsCompactIndex38 = 38;
        attrsCompactIndex39 = 39;
        attrsCompactIndex40 = 40;
        attrsCompactIndex41 = 41;
        attrsCompactIndex42 = 42;
        attrsCompactIndex43 = 43;
        attrsCompactIndex44 = 44;
        attrsCompactIndex45 = 45;
        attrsCompactIndex46 = 46;
        attrsCompactIndex47 = 47;
        attrsCompactIndex48 = 48;
        attrsCompactIndex49 = 49;
        attrsCompactIndex50 = 50;
        attrsCompactIndex51 = 51;
        attrsCompactIndex52 = 52;
        attrsCompactIndex53 = 53;
        attrsCompactIndex54 = 54;
        attrsCompactIndex55 = 55;
        attrsCompactIndex56 = 56;
        attrsCompactIndex60 = 60;
        attrsCompactIndex61 = 61;
        attrsCompactIndex62 = 62;
        attrsCompactIndex64 = 64;
        attrsCompactIndex65 = 65;
        attrsCompactIndex66 = 66;
        attrsCompactIndex67 = 67;
        attrsCompactIndex68 = 68;
        attrsCompactIndex69 = 69;
        attrsCompactIndex71 = 71;

        // A contiguous run from 0 to 9 that covers every slot of the 10-id attrsSmall.
        attrsSmallIndex0 = 0;
        attrsSmallIndex1 = 1;
        attrsSmallIndex2 = 2;
        attrsSmallIndex3 = 3;
        attrsSmallIndex4 = 4;
        attrsSmallIndex5 = 5;
        attrsSmallIndex6 = 6;
        attrsSmallIndex7 = 7;
        attrsSmallIndex8 = 8;
        attrsSmallIndex9 = 9;

        attrsPairIndex0 = 0;
        attrsPairIndex1 = 1;

        // 3 and 4 follow 1 directly, so position 2 of attrsFew has no constant.
        attrsFewIndex0 = 0;
        attrsFewIndex1 = 1;
        attrsFewIndex3 = 3;
        attrsFewIndex4 = 4;

        attrsTwoIndex0 = 0;
        attrsTwoIndex1 = 1;

        // A contiguous run from 0 to 11, one name for each of attrsWide's 12 slots.
        attrsWideIndex0 = 0;
        attrsWideIndex1 = 1;
        attrsWideIndex2 = 2;
        attrsWideIndex3 = 3;
        attrsWideIndex4 = 4;
        attrsWideIndex5 = 5;
        attrsWideIndex6 = 6;
        attrsWideIndex7 = 7;
        attrsWideIndex8 = 8;
        attrsWideIndex9 = 9;
        attrsWideIndex10 = 10;
        attrsWideIndex11 = 11;

        attrsFinalIndex0 = 0;
        attrsFinalIndex1 = 1;
        attrsFinalIndex2 = 2;
        attrsFinalIndex3 = 3;
        attrsFinalIndex4 = 4;

        // 124 ids in strictly ascending order. The first 27 lie between 16842948 and 16843840, and
        // the rest lie between 2130903108 and 2130903998. Inserting an id here moves every later
        // entry up by one. Each index constant at or beyond that point must then be raised to
        // match, or it will read the neighbouring id.
        attrsPrimary = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903108, 2130903109,
                2130903135, 2130903136, 2130903137, 2130903200, 2130903281, 2130903282, 2130903347, 2130903408,
                2130903409, 2130903410, 2130903411, 2130903412, 2130903413, 2130903414, 2130903415, 2130903416,
                2130903417, 2130903418, 2130903419, 2130903420, 2130903422, 2130903423, 2130903424, 2130903425,
                2130903426, 2130903447, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535,
                2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543,
                2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551,
                2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559,
                2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567,
                2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575,
                2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903582, 2130903583, 2130903584,
                2130903585, 2130903588, 2130903592, 2130903670, 2130903671, 2130903711, 2130903718, 2130903720,
                2130903737, 2130903738, 2130903739, 2130903965, 2130903967, 2130903969, 2130903998};
        // 115 ids in strictly ascending order. Compared with attrsPrimary, it adds ids such as
        // 16842965 to 16842969, 16844091 and 16844092, and leaves out others such as 16842960.
        // Shared ids therefore sit at different positions in the two arrays.
        attrsSecondary = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
                16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
                16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903135, 2130903136, 2130903137,
                2130903200, 2130903239, 2130903240, 2130903241, 2130903242, 2130903243, 2130903278, 2130903281,
                2130903282, 2130903408, 2130903409, 2130903410, 2130903411, 2130903412, 2130903413, 2130903414,
                2130903415, 2130903416, 2130903417, 2130903418, 2130903419, 2130903420, 2130903422, 2130903423,
                2130903424, 2130903425, 2130903426, 2130903447, 2130903522, 2130903530, 2130903531, 2130903532,
                2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540,
                2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548,
                2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556,
                2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564,
                2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572,
                2130903573, 2130903574, 2130903575, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581,
                2130903582, 2130903583, 2130903584, 2130903585, 2130903588, 2130903589, 2130903592};
        // 108 ids in strictly ascending order. It equals attrsPrimary up to position 33. It then
        // leaves out 2130903282 and several ids between 2130903533 and 2130903567, and adds
        // 2130903672, which attrsPrimary lacks.
        attrsTertiary = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903108, 2130903109,
                2130903135, 2130903136, 2130903137, 2130903200, 2130903281, 2130903347, 2130903408, 2130903409,
                2130903410, 2130903411, 2130903412, 2130903413, 2130903414, 2130903415, 2130903416, 2130903417,
                2130903418, 2130903419, 2130903420, 2130903422, 2130903423, 2130903424, 2130903425, 2130903426,
                2130903447, 2130903530, 2130903531, 2130903532, 2130903536, 2130903540, 2130903541, 2130903542,
                2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552,
                2130903553, 2130903554, 2130903555, 2130903556, 2130903559, 2130903564, 2130903565, 2130903568,
                2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903577,
                2130903578, 2130903579, 2130903580, 2130903581, 2130903582, 2130903583, 2130903584, 2130903585,
                2130903588, 2130903592, 2130903670, 2130903671, 2130903672, 2130903711, 2130903718, 2130903720,
                2130903737, 2130903738, 2130903739, 2130903965, 2130903967, 2130903969, 2130903998};
        // 122 ids in strictly ascending order. The ids 16843189 and 16843190 at positions 13 and
        // 14 put positions 15 to 28 here on the ids that attrsPrimary keeps at 13 to 26.
        attrsQuaternary = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130903108, 2130903109, 2130903135, 2130903136, 2130903137, 2130903200, 2130903277, 2130903281,
                2130903282, 2130903330, 2130903347, 2130903408, 2130903409, 2130903410, 2130903411, 2130903412,
                2130903413, 2130903414, 2130903415, 2130903416, 2130903417, 2130903418, 2130903419, 2130903420,
                2130903422, 2130903423, 2130903424, 2130903425, 2130903426, 2130903447, 2130903530, 2130903531,
                2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539,
                2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547,
                2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556,
                2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564,
                2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903572, 2130903573,
                2130903574, 2130903575, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903582,
                2130903583, 2130903584, 2130903585, 2130903588, 2130903592, 2130903670, 2130903671, 2130903711,
                2130903718, 2130903720, 2130903739, 2130903967, 2130903969};
        // 11 ids in ascending order, from 2130903119 to 2130903649; none of them appears in
        // attrsPrimary.
        attrsOptional = new int[]{2130903119, 2130903310, 2130903311, 2130903312, 2130903313, 2130903314, 2130903315, 2130903317,
                2130903318, 2130903319, 2130903649};
        // 76 ids in strictly ascending order. It ends with four ids, 2130903638, 2130903641,
        // 2130903651 and 2130903652, that no other array here contains.
        attrsCompact = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130903135, 2130903136, 2130903137, 2130903200, 2130903281, 2130903282, 2130903447, 2130903530,
                2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903538,
                2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546,
                2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554,
                2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562,
                2130903563, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571,
                2130903572, 2130903573, 2130903574, 2130903575, 2130903577, 2130903578, 2130903579, 2130903580,
                2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903588, 2130903592, 2130903638,
                2130903641, 2130903651, 2130903652};
        // 10 ids in ascending order. 2130903669 at position 3 appears in no other array here,
        // while the other nine also appear in attrsPrimary.
        attrsSmall = new int[]{2130903108, 2130903109, 2130903347, 2130903669, 2130903671, 2130903711, 2130903737, 2130903738,
                2130903739, 2130903967};
        // Two ids, read through attrsPairIndex0 and attrsPairIndex1; neither appears in any other
        // array here.
        attrsPair = new int[]{2130903688, 2130903691};
        // Five ids, each also present in attrsPrimary, at positions 2, 13, 89, 112 and 123.
        attrsFew = new int[]{16842972, 16843551, 2130903564, 2130903670, 2130903998};
        // Two ids: 16842960 sits at position 1 of attrsPrimary, and 2130903283 is shared only with
        // attrsFinal.
        attrsTwo = new int[]{16842960, 2130903283};
        // 12 ids in ascending order: the nine consecutive values 16843552 to 16843560, then
        // 16843770, 16843840 and 2130903965.
        attrsWide = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130903965};
        // Five ids in ascending order. The first, 2130903283, is the id that attrsTwo holds at
        // position 1, and the other four run from 2130903754 to 2130903757.
        attrsFinal = new int[]{2130903283, 2130903754, 2130903755, 2130903756, 2130903757};
    }
}
