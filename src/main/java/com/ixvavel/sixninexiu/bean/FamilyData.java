/*
 * Serializable holder for a list of honor titles and a list of members; handlerResult writes a
 * title onto each member, chosen by its mtype.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.List;

public class FamilyData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> honor;

	private List<FamilyMemberInfo> member;

	public List<String> getHonor() {
		return honor;
	}

	public void setHonor(List<String> honor) {
		this.honor = honor;
	}

	public List<FamilyMemberInfo> getMember() {
		return member;
	}

	public void setMember(List<FamilyMemberInfo> member) {
		this.member = member;
	}

	/**
	 * 对member里的每个user 赋予其mTypeName
	 */
	public void handlerResult() {
		if (honor == null) {
			return;
		}
		for (int i = 0; i < member.size(); i++) {
			FamilyMemberInfo info = member.get(i);
			// mtype n is parsed as a decimal int and takes honor.get(n - 1), so "3" takes the
			// third title. Values outside 1 to 6 leave the name unchanged, non-numeric text throws
			// NumberFormatException, and a too-short honor list throws IndexOutOfBoundsException.
			switch (Integer.parseInt(info.getMtype())) {
				case 1:
					info.setmTypeName(honor.get(0));
					break;
				case 2:
					info.setmTypeName(honor.get(1));
					break;
				case 3:
					info.setmTypeName(honor.get(2));
					break;
				case 4:
					info.setmTypeName(honor.get(3));
					break;
				case 5:
					info.setmTypeName(honor.get(4));
					break;
				case 6:
					info.setmTypeName(honor.get(5));
					break;
			}

		}
	}

}
