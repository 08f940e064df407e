/*
 * Carries a ranking result: a list of Rank entries in top_list plus one separate Rank in
 * self_rank, each entry holding an id, a rank number and a name.
 */
package com.ralsaria.bncx.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 排名实体类
 */
public class RankJsonData implements Serializable{

	private static final long serialVersionUID = -8690291546969612494L;

	private List<Rank> top_list;
	
	private Rank self_rank;

	/**
	 * Returns the list itself, not a copy, and returns null until setTop_list is called.
	 */
	public List<Rank> getTop_list() {
		return top_list;
	}

	public void setTop_list(List<Rank> top_list) {
		this.top_list = top_list;
	}

	public Rank getSelf_rank() {
		return self_rank;
	}

	public void setSelf_rank(Rank self_rank) {
		this.self_rank = self_rank;
	}

	/**
	 * Rank is a non-static inner class, so each instance holds its enclosing RankJsonData.
	 * Creating one needs an outer instance, and serializing a Rank also serializes that outer
	 * object.
	 */
	public class Rank implements Serializable{
		private static final long serialVersionUID = -5636413265415734213L;
		
		private int id;
		
		private int rank;
		
		private String true_name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getRank() {
			return rank;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		public String getTrue_name() {
			return true_name;
		}

		public void setTrue_name(String true_name) {
			this.true_name = true_name;
		}
	}
}
