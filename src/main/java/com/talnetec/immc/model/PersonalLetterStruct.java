/*
 * Pairs one group with one letter in a single BaseModel, held by reference through plain getters
 * and setters with no logic of its own.
 */
package com.talnetec.immc.model;

public class PersonalLetterStruct extends BaseModel{
	private PLMessage mPLMessage;
	private PersonalLetter mPersonalLetter;
	
	public PersonalLetterStruct(PLMessage plm,PersonalLetter personalLetter){
		mPLMessage = plm;
		mPersonalLetter = personalLetter;
	}
	
	public PLMessage getPLMessage(){
		return mPLMessage;
	}
	
	public void setPLMessage(PLMessage pLMessage){
		mPLMessage = pLMessage;
	}
	
	public PersonalLetter getPersonalLetter(){
		return mPersonalLetter;
	}
	
	public void  setPersonalLetter(PersonalLetter personalLetter){
		mPersonalLetter = personalLetter;
	}
}
