/*
 * Stores nothing; its constructor ignores the DictionaryFile it receives.
 */
package com.dj.cihuai.dictionary;

final class DictionaryOwner
{
	DictionaryOwner(DictionaryFile paramDictionaryFile)
	{
	}
}
