/*
 * Checks the three alert texts of NotificationTemplate. alertMoving says was moving for moving in
 * any letter case, as in MoVing, and has stopped for every other status, including an empty one
 * and moving slowly.
 */
package com.evrofen.sipptracker

import com.evrofen.sipptracker.notification.NotificationTemplate
import org.junit.Assert.assertEquals
import org.junit.Test

class NotificationTemplateTest {
    @Test
    fun messagesForAccSpeedAndMoving() {
        val template = NotificationTemplate()
        assertEquals("Your vehicle: D 1 AB ACC status: ON", template.alertAcc("D 1 AB", "ON"))
        assertEquals("Your vehicle: D 1 AB has reached the speed limit: 95 km/h", template.alertSpeed("D 1 AB", "95 km/h"))
        assertEquals("Your vehicle: D 1 AB was moving", template.alertMoving("D 1 AB", "MoVing"))
        for (other in listOf("stopped", "", "moving slowly")) {
            assertEquals("Your vehicle: D 1 AB has stopped", template.alertMoving("D 1 AB", other))
        }
    }
}
