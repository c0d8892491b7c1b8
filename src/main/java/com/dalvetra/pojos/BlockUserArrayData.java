package com.dalvetra.pojos;

/**
 * A blocked user, in getliked_url's "blocked".
 */
public class BlockUserArrayData {
}
