/*
 * Holds one vehicle's IMEI, plate number, model and icon URL.
 */
package com.evrofen.sipptracker.model

class Vehicle(
        var imei: String,
        var policeNumber: String,
        var model:String,
        var imgUrl:String
)
