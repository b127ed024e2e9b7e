/*
 * Holds the string identifiers used as feature names on model elements. They cover naming and
 * ownership, layout, relationship ends and bendpoints, refinement links, parts and multiplicity,
 * defaults, dependencies, URIs, solution and target models, inversion and constrained elements.
 * The class has only constants and is never instantiated.
 */
package be.ac.garvevex.cocompose.lang;

/**
 * Declared abstract with no members but constants, so it cannot be instantiated.
 */
public abstract class Properties {


	public static final String ID_NAME = "name";

	public static final String ID_NAMESPACE = "namespace";

	public static final String ID_OWNED_ELEMENTS = "ownedElements";

	public static final String ID_POSITION = "position";

	/**
	 * Identifiers are matched as exact strings, and this one is all lowercase, unlike the
	 * camelCase of the rest.
	 */
	public static final String ID_BGCOLOR = "backgroundcolor";

	
	public static final String ID_RELATIONSHIPS = "relationships";

	/**
	 * The plural keys name the collections of relationships, while ID_SOURCE and ID_TARGET below
	 * name a single end and use different text from their constant names.
	 */
	public static final String ID_SOURCERELATIONSHIPS = "sourceRelationships";

	public static final String ID_TARGETRELATIONSHIPS = "targetRelationships";

	public static final String ID_SOURCE = "sourceParticipant";

	public static final String ID_TARGET = "targetParticipant";
	
	public static final String ID_BENDPOINT = "bendpoint";	

	
	public static final String ID_REFINEMENTS = "refinements";	
	
	public static final String ID_INHERITS_FROM = "inheritsFrom";

	public static final String ID_SUPERIMPOSES_ON = "superimposesOn";

	public static final String ID_REFINED_ELEMENT = "refinedElement";


	public static final String ID_PART_OF = "partOf";

	public static final String ID_PARTS = "parts";
	
	/**
	 * Its value matches the multiplicity that DefaultTraversingModelVisitor visits for each role.
	 */
	public static final String ID_MULTIPLICITY = "multiplicity";

	public static final String ID_ROLE_PARTS = "roleParts";		

	
	public static final String ID_IMPLEMENTATION_GEN = "implementationGenerator";	
	
	public static final String ID_CONTENT = "content";	

	public static final String ID_DEFAULT_CONCEPT = "defaultConcept";	
	
	public static final String ID_DEFAULT_ROLE = "defaultRole";	
	
	/**
	 * Each default key has a separate key ending in Of, so the two ends of a default link have
	 * different identifiers.
	 */
	public static final String ID_DEFAULT_CONCEPT_OF = "defaultConceptOf";	
	
	public static final String ID_DEFAULT_ROLE_OF = "defaultRoleOf";	
	
	
	public static final String ID_DEPENDS_ON = "dependsOn";		


	public static final String ID_URI = "uri";
	
	public static final String ID_ICON_URI = "iconUri";

	
	public static final String ID_SOLUTION_MODEL = "solutionModel";
	
	public static final String ID_TARGET_MODEL = "targetModel";
	
	
	public static final String ID_INVERTED = "inverted";		
	
	
	/**
	 * Each identifier here is unique, and two constants sharing a value could not be told apart by
	 * their string.
	 */
	public static final String ID_CONSTRAINED_ELEMENTS = "constrainedElements";		
	

}
