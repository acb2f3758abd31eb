/*
 * Builds alert messages that put a vehicle's police number next to its ACC state, speed or motion
 * status.
 */
package com.evrofen.sipptracker.notification

class NotificationTemplate {
    fun alertAcc(policeNumber: String, acc: String): String = "Your vehicle: ${policeNumber} ACC status: ${acc}"

    fun alertSpeed(policeNumber: String, speed: String): String = "Your vehicle: ${policeNumber} has reached the speed limit: ${speed}"

    fun alertMoving(policeNumber: String, moving: String): String {
        // The check ignores case, so "MOVING" reads as moving. Any other value, such as "idle",
        // produces the stopped message.
        return if (moving.toLowerCase() == "moving")
            "Your vehicle: ${policeNumber} was moving"
        else
            "Your vehicle: ${policeNumber} has stopped"
    }
}
