package com.briledex.dakewenxue.index;

/** A list row of an article, as the screens' lists are typed. */
public class ArticleJson {
}
