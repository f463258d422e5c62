package com.selvario.allahnames.utils;

import java.io.Serializable;

/**
 * Classe représentant un nom d'Allah
 */
public class Name implements Serializable {
	
	/** numéro du nom */
	private int num;
	/** transcript */
	private String transcript;
	/** Traduction */
	private String signification;
	/** vrai si sélectionné (pour surligner) */
	private boolean selected;
	/** Explication de l'utilisation ou description du nom */
	private String explanation;
	/** Référence depuis le Coran */
	private String reference;

	/** Constructeur */
	public Name(int num, String trans, String sign, String explanation, String ref) {
		// Serializable, so the whole list can be passed through Intent extras. A new name always
		// starts unselected.
		this.num = num;
		this.transcript = trans;
		this.signification = sign;
		this.selected = false;
		this.explanation = explanation;
		this.reference = ref;
	}	
	
	/**
	 * Retourner les explications sur le nom
	 * @return explanation
	 */
	public String getExplanation() {
		return explanation;
	}
	
	/**
	 * retourner le numéro du nom
	 * @return num
	 */
	public int getNum() {
		// This number builds the "image" drawable field name and is shown in the list; 0 hides it.
		return num;
	}

	/**
	 * 
	 * @return transcript
	 */
	public String getTranscript() {
		return transcript;
	}
	
	/**
	 * retourner la significaion du nom
	 * @return signification
	 */
	public String getSignification() {
		return signification;
	}

	/**
	 * 
	 * @param selected vrai pour surligner le nom
	 */
	public void setSelected(boolean selected) {
		// Only marks the name for highlighting; the list colours it the next time the row is
		// drawn.
		this.selected = selected;
	}
	
	/**
	 * 
	 * @return selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * 
	 * @return reference
	 */
	public String getReference() {
		return reference;
	}
}
