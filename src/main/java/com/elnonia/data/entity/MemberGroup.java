package com.elnonia.data.entity;

import java.util.ArrayList;

/**
 * Members under one name, such as a team's.
 */
public class MemberGroup {
    public String name;
    public ArrayList<Member> members = new ArrayList<Member>();
}
