/*
 * Forty-seven int constants in the block starting at 0x7f100000 (2131755008), each named res_ plus
 * its value in hexadecimal. All are static final with constant initialisers, so Java copies their
 * values into any class that reads them when that class is compiled. A changed number here reaches
 * those classes only once they are rebuilt.
 */
package app.resources.ids2;

public final class ResourceIdsColor
{
    
    /**
     * Each value is 0x7f100000 plus the name's last three hex digits; here 0x257 is 599, and
     * 2131755008 + 599 = 2131755607.
     */
    final public static int res_7f100257 = 2131755607;
    final public static int res_7f100282 = 2131755650;
    final public static int res_7f100291 = 2131755665;
    final public static int res_7f100288 = 2131755656;
    final public static int res_7f10027c = 2131755644;
    final public static int res_7f100250 = 2131755600;
    final public static int res_7f10028a = 2131755658;
    final public static int res_7f100280 = 2131755648;
    final public static int res_7f100261 = 2131755617;
    final public static int res_7f10025a = 2131755610;
    final public static int res_7f10024e = 2131755598;
    final public static int res_7f10028b = 2131755659;
    /**
     * Offsets in this class run from 0x24c to 0x297, unsorted and with gaps, so where a field sits
     * in the list says nothing about its value.
     */
    final public static int res_7f10026e = 2131755630;
    final public static int res_7f100279 = 2131755641;
    final public static int res_7f10027b = 2131755643;
    final public static int res_7f100287 = 2131755655;
    final public static int res_7f100286 = 2131755654;
    final public static int res_7f10028e = 2131755662;
    final public static int res_7f100265 = 2131755621;
    final public static int res_7f10026c = 2131755628;
    final public static int res_7f100284 = 2131755652;
    final public static int res_7f100289 = 2131755657;
    final public static int res_7f10025d = 2131755613;
    final public static int res_7f10027d = 2131755645;
    final public static int res_7f100267 = 2131755623;
    final public static int res_7f10026f = 2131755631;
    final public static int res_7f10026b = 2131755627;
    final public static int res_7f100292 = 2131755666;
    final public static int res_7f100285 = 2131755653;
    final public static int res_7f100276 = 2131755638;
    final public static int res_7f10026d = 2131755629;
    final public static int res_7f100283 = 2131755651;
    final public static int res_7f10028c = 2131755660;
    final public static int res_7f100278 = 2131755640;
    final public static int res_7f100297 = 2131755671;
    final public static int res_7f100252 = 2131755602;
    final public static int res_7f100277 = 2131755639;
    final public static int res_7f10026a = 2131755626;
    final public static int res_7f10028d = 2131755661;
    final public static int res_7f100293 = 2131755667;
    final public static int res_7f100259 = 2131755609;
    final public static int res_7f100251 = 2131755601;
    final public static int res_7f100269 = 2131755625;
    final public static int res_7f10027a = 2131755642;
    final public static int res_7f100271 = 2131755633;
    final public static int res_7f100281 = 2131755649;
    /**
     * The lowest offset, 0x24c = 588, gives 2131755008 + 588 = 2131755596. Changing a name without
     * its value, or the reverse, breaks the name-equals-hex match that every other field keeps.
     */
    final public static int res_7f10024c = 2131755596;
}
