package com.dornero.serviceportal.model

/**
 * Named by a response model; no screen reads its fields.
 */
class ActiveBookings
