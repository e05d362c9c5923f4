package net.java.ao.schema;

import java.lang.annotation.*;

/** Stand-in for ActiveObjects' StringLength annotation, which AO 0.8.2 lacks; FixedSchemaGenerator honours it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StringLength {
    int UNLIMITED = -1;
    int value();
}
