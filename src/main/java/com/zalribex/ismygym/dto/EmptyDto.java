package com.zalribex.ismygym.dto;

/**
 * Carries no data of its own: used to make requests whose answer is parsed into another class.
 */
public class EmptyDto extends RemoteDto {
}
