/*
 * Names eight fixed photo kinds as enum constants with no added behaviour.
 */
package com.brivonia.contact;

public enum PhotoType
{
	MAN, WOMAN, HOME, OFFICE, NEW, LOADING, SIM, CUSTOM
}
