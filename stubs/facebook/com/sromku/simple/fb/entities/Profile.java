/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no
 * package registry serves. Only the members that LoginActivity calls; nobody
 * is ever signed in to it.
 */
package com.sromku.simple.fb.entities;

/**
 * A signed-in user's profile.
 */
public class Profile {

	private String id;
	private String firstName;
	private String lastName;
	private String email;

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}
}
