/*
 * Fifty-eight int constants in the 0x7f090000 block (2131296256), each named res_ plus its value
 * in hexadecimal. Offsets range from 0x101 to 0x477 and cluster in runs: all sixteen of 0x30d
 * through 0x31c are present, and most of 0x448 through 0x457. Java rejects two fields with one
 * name, and each value is fixed by its name, so no two fields here share a value. As compile-time
 * constants, these values are inlined wherever they are read.
 */
package app.resources.ids2;

public final class ResourceIdsLarge
{
    
    /**
     * Worked check: 0x44b is 1099, and 2131296256 + 1099 = 2131297355.
     */
    final public static int res_7f09044b = 2131297355;
    final public static int res_7f090134 = 2131296564;
    final public static int res_7f090317 = 2131297047;
    final public static int res_7f09044f = 2131297359;
    final public static int res_7f09043a = 2131297338;
    /**
     * The highest offset, 0x477 = 1143, gives 2131297399. With a high byte of 0x7f, every value
     * stays below 2^31, so each fits a signed int as a positive number.
     */
    final public static int res_7f090477 = 2131297399;
    final public static int res_7f09032c = 2131297068;
    final public static int res_7f090313 = 2131297043;
    final public static int res_7f090118 = 2131296536;
    final public static int res_7f090351 = 2131297105;
    final public static int res_7f090315 = 2131297045;
    final public static int res_7f090231 = 2131296817;
    final public static int res_7f09044d = 2131297357;
    final public static int res_7f0901ea = 2131296746;
    final public static int res_7f090117 = 2131296535;
    final public static int res_7f090352 = 2131297106;
    final public static int res_7f0902a4 = 2131296932;
    final public static int res_7f090310 = 2131297040;
    final public static int res_7f090312 = 2131297042;
    final public static int res_7f09031c = 2131297052;
    final public static int res_7f09031b = 2131297051;
    final public static int res_7f090454 = 2131297364;
    final public static int res_7f09041f = 2131297311;
    final public static int res_7f090232 = 2131296818;
    final public static int res_7f090450 = 2131297360;
    final public static int res_7f090238 = 2131296824;
    final public static int res_7f090319 = 2131297049;
    final public static int res_7f09034f = 2131297103;
    final public static int res_7f0901ef = 2131296751;
    final public static int res_7f090314 = 2131297044;
    final public static int res_7f090233 = 2131296819;
    final public static int res_7f090304 = 2131297028;
    final public static int res_7f090452 = 2131297362;
    final public static int res_7f090237 = 2131296823;
    final public static int res_7f090448 = 2131297352;
    final public static int res_7f09031a = 2131297050;
    final public static int res_7f09030d = 2131297037;
    final public static int res_7f09025a = 2131296858;
    final public static int res_7f09044c = 2131297356;
    final public static int res_7f090318 = 2131297048;
    final public static int res_7f09037f = 2131297151;
    final public static int res_7f09030f = 2131297039;
    final public static int res_7f09044a = 2131297354;
    final public static int res_7f09011c = 2131296540;
    final public static int res_7f090457 = 2131297367;
    final public static int res_7f09030e = 2131297038;
    final public static int res_7f090236 = 2131296822;
    final public static int res_7f09041e = 2131297310;
    final public static int res_7f090449 = 2131297353;
    final public static int res_7f0901e6 = 2131296742;
    final public static int res_7f090455 = 2131297365;
    final public static int res_7f09011a = 2131296538;
    final public static int res_7f090234 = 2131296820;
    final public static int res_7f090311 = 2131297041;
    final public static int res_7f09044e = 2131297358;
    final public static int res_7f090306 = 2131297030;
    final public static int res_7f090316 = 2131297046;
    /**
     * The lowest offset, 0x101 = 257, gives 2131296256 + 257 = 2131296513.
     */
    final public static int res_7f090101 = 2131296513;
}
