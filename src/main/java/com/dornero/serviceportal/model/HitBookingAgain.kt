/*
 * Declares a class with no properties, constructor parameters or methods, so its instances carry
 * no data.
 */
package com.dornero.serviceportal.model

class HitBookingAgain
