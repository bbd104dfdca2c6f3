/*
 * Checks the input validators verifyMobile, verifyPassWord and isInvitationCode against passing
 * and failing samples, run under Robolectric like the rest of the tests.
 */
package com.torletec.zhuozan.baby.business.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputValidatorTest {

    @Test
    fun mobileNeedsElevenDigitsOfAKnownRange() {
        // A number split by spaces is expected to pass, while ten digits, a number starting with
        // 12 and the empty string fail.
        assertTrue(verifyMobile("138 0013 8000"))
        assertFalse(verifyMobile("1380013800"))
        assertFalse(verifyMobile("12800138000"))
        assertFalse(verifyMobile(""))
    }

    @Test
    fun passwordNeedsLettersAndDigitsOnly() {
        // Eight letters and digits pass; letters alone, seven characters or an underscore fail.
        assertTrue(verifyPassWord("abc12345"))
        assertFalse(verifyPassWord("abcdefgh"))
        assertFalse(verifyPassWord("abc1234"))
        assertFalse(verifyPassWord("abc_12345"))
    }

    @Test
    fun invitationCodeIsEightLetters() {
        assertTrue(isInvitationCode("abcdEFGH"))
        assertFalse(isInvitationCode("abcdEFG1"))
        assertFalse(isInvitationCode("abcdEFG"))
    }
}
