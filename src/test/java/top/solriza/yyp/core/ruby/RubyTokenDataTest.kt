package top.solriza.yyp.core.ruby

import org.junit.Assert.assertEquals
import org.junit.Test

/** Readings shown under the Guangzhou scheme. */
class RubyTokenDataTest {
    @Test
    fun guangpinVoicesEveryStopFinal() {
        // 渴 hot3 and 割 got3 end in -ot like 八 baat3 ends in -aat: all take the voiced -d.
        assertEquals("bad3 hod3 god3", RubyTokenData.fromRaw("八渴割", "baat3 hot3 got3", RubyPinyinScheme.GUANGPIN).displayPinyin)
    }
}
