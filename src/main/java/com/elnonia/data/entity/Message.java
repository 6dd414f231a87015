/*
 * Plain holder with public fields and no behavior; published is a boxed Long and may stay null,
 * unlike the int read flags.
 */
package com.elnonia.data.entity;

import com.solrevia.core.user.Member;

public class Message {
    public Member sender;
    public String template;
    public String nid;
    public String e_name;
    public String e_eid;
    public String e_etype;
    public String t_name;
    public String t_eid;
    public String t_etype;
    public String f_team;
    public String f_prj;
    public String f_ftype;
    public Long published;
    public int isRead;
    public int is_pending;
}
