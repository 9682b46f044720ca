/*
 * Empty subclass that inherits all behavior from MyService unchanged.
 */
package com.allarix.wp.service;

public class MyServicePaperseaPro extends MyService {
}
